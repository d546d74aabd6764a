/*
 * Serializable description of a networked device: identity, name and type, address and port, owner
 * and server, online status, connection type and heartbeat timing. The no-argument constructor
 * fills in the server name from Config, and the other fields are set through plain accessors. Two
 * devices are equal when both have a nonblank MAC address and the trimmed addresses match, and
 * hashCode hashes that same trimmed address. Public constants supply the values for connection
 * type, online flags and device type strings.
 */
package com.zenlevan.bean;

import com.zenlevan.config.Config;
import com.zenlevan.device.DeviceState;

import java.io.Serializable;

public class Device implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Values for connectionType, which starts at 0, the same value as CONNECTION_TYPE_DEFAULT.
     */
    public final static int CONNECTION_TYPE_DEFAULT = 0;
    public final static int CONNECTION_TYPE_TCP = 1;

    public final static String NET_DRIVE_SKYDRIVE = "1";

    /**
     * Online flag values; onlineState starts at 0, which matches neither of them.
     */
    public final static int ONLINE_PC_UDP = 16;

    public final static int ONLINE_SERVER = 1;

    /**
     * Device type strings, matching the PC and SERVER values noted on deviceType.
     */
    public final static String TYPE_PC = "PC";
    public final static String TYPE_SERVER = "SERVER";

    private int onlineState = 0;

    private Long id; // 记录主键
    private String deviceName; // 设备名称
    private String deviceContent; // 设备描述
    private String deviceType; // 设备类型 PC SERVER
    /**
     * Starts empty, so a new device equals no other device until a MAC is set; hashCode still
     * works because the value is not null.
     */
    private String macsAddress = ""; // 唯一标识MAC地址
    private String ipAddress = ""; // 设备IP地址
    private String username; // 设备所属用户
    private String server; // 设备所属服务器
    private String booter;
    /**
     * A new device counts as online until set otherwise.
     */
    private boolean onLine = true;
    private boolean isMydevice = false;
    private int port; // client port
    private String type;
    private long lastRefreshTime = 0; // 最近一次刷新时间戳
    private int connectionType = 0; // 设备支持的链接方式
    private int maxRefreshTime; // 此设备的心跳包时间

    private DeviceState deviceState;

    private boolean tcpClient = false;

    /**
     * Read and written through getTime and setTime rather than through accessors named after the
     * field.
     */
    private long onlineTime;

    private boolean isNetDrive = false;

    /**
     * Starts empty rather than null, unlike most String fields here.
     */
    private String deviceid = "";


    public boolean isTcpClient() {
        return tcpClient;
    }

    public void setTcpClient(boolean tcpClient) {
        this.tcpClient = tcpClient;
    }

    public int getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(int onlineState) {
        this.onlineState = onlineState;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setConnectionType(int connectionType) {
        this.connectionType = connectionType;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void setLastRefreshTime(long lastResTime) {
        this.lastRefreshTime = lastResTime;
    }

    public boolean isMydevice() {
        return isMydevice;
    }

    public void setMydevice(boolean isMydevice) {
        this.isMydevice = isMydevice;
    }

    public String getMacsAddress() {
        return macsAddress;
    }

    public void setMacsAddress(String macsAddress) {
        this.macsAddress = macsAddress;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getBooter() {
        return booter;
    }

    public void setBooter(String booter) {
        this.booter = booter;
    }

    public boolean getOnLine() {
        return onLine;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
    }


    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceContent() {
        return deviceContent;
    }

    public void setDeviceContent(String deviceContent) {
        this.deviceContent = deviceContent;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public DeviceState getDeviceState() {
        return deviceState;
    }

    public long getTime() {
        return onlineTime;
    }

    public void setTime(long time) {
        this.onlineTime = time;
    }

    public void setDeviceState(DeviceState deviceState) {
        this.deviceState = deviceState;
    }

    public int getMaxRefreshTime() {
        return maxRefreshTime;
    }

    public void setMaxRefreshTime(int maxRefreshTime) {
        this.maxRefreshTime = maxRefreshTime;
    }

    /**
     * Each new device gets the server name from Config at construction; a later setServer replaces
     * it.
     */
    public Device() {
        super();
        server = Config.getServerName();
    }

    public boolean isNetDrive() {
        return isNetDrive;
    }

    public void setNetDrive(boolean isNetDrive) {
        this.isNetDrive = isNetDrive;
    }

    /**
     * Compares by MAC only. It returns false if the other object is not a Device or if either MAC
     * is null or blank after trimming. Otherwise the trimmed MACs are compared exactly, so case
     * differences count; for example " 12:AB " equals "12:AB".
     */
    public boolean equals(Object o) {
        boolean falg = false;
        if (o != null && o instanceof Device) {
            Device d = (Device) o;
            if (this.getMacsAddress() != null && !this.getMacsAddress().trim().equals("")
                    && d.getMacsAddress() != null && !d.getMacsAddress().trim().equals("")) {
                falg = this.getMacsAddress().trim().equals(
                        d.getMacsAddress().trim());
            }
        }
        return falg;
    }

    /**
     * Hashes the trimmed MAC, matching equals. getMacsAddress must not return null here.
     */
    public int hashCode() {
        return this.getMacsAddress().trim().hashCode();
    }

    public String getDeviceid() {
        return deviceid;
    }

    public void setDeviceid(String deviceid) {
        this.deviceid = deviceid;
    }





}
