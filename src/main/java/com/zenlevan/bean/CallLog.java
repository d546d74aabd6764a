package com.zenlevan.bean;

import java.io.Serializable;

/**
 * 一条通话记录. 和android.provider.CallLog同名, 使用系统的类时要写全名.
 */
public class CallLog implements Serializable {
	private static final long serialVersionUID = 1L;

	private String number = "";		//通话号码
	private long date = 0;			//通话时间
	private int duration = 0;		//通话时长 (秒)
	private int type = 0;			//通话类型(来电, 去电, 未接)
	private int _new = 0;			//是否是未读
	private String name = "";		//联系人名
	private String numberType = "";	//号码类型
	private String numberLabel = "";//号码标签

	public CallLog() {
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int get_new() {
		return _new;
	}

	public void set_new(int _new) {
		this._new = _new;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumberType() {
		return numberType;
	}

	public void setNumberType(String numberType) {
		this.numberType = numberType;
	}

	public String getNumberLabel() {
		return numberLabel;
	}

	public void setNumberLabel(String numberLabel) {
		this.numberLabel = numberLabel;
	}
}
