/*
 * Reads and writes commands framed as three big-endian ints (command length, data length, type),
 * then the command bytes, then the data bytes; type 1 gzips each part. read polls instead of
 * blocking: it sleeps 50 ms at a time while available() reports too few bytes and throws an
 * IOException once timeout milliseconds have passed. After each part is fully read, it is checked
 * against Config.DEFAULT_BLOCK_SIZE, inflated when compressed and stored on the SocketCommand.
 * write sends the header, flushes after the command, and then sends the data if there is any.
 */
package com.zenlevan.chatfile;

import com.zenlevan.config.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class SocketCommandMgr_bak {
	// cmdlen,datalen,type,cmddata(length=cmdlen),data(byte array)
	public static SocketCommand read(DataInputStream dis,long timeout) throws IOException{
		// One deadline, starting here, covers both the header wait and the command wait. The data
		// section restarts it.
		long now = System.currentTimeMillis();
		while(true){		
			// The header is not read until available() reports at least 16 bytes.
			if(dis.available()<16){
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			
				if(now+timeout<System.currentTimeMillis())
					throw new IOException("read timeout!");
			}
			else{
				break;
			}
		}
		
		SocketCommand socketCommand = new SocketCommand();
		
		socketCommand.setCmdLen(dis.readInt());//32 bit
		socketCommand.setDataLen(dis.readInt());//32bit
		socketCommand.setType(dis.readInt());//32bit
		
		if(socketCommand.getType() != 0 && socketCommand.getType() != 1)
			throw new IOException("comand type not support!");
		
		if(socketCommand.getCmdLen()<=0 || socketCommand.getDataLen()<0 )
			throw new IOException("read error,cmd len must > 0!");
		
		// Here the block-size cap applies to the data length of both plain and compressed frames,
		// just as it does to the command length.
		if(socketCommand.getDataLen()>Config.DEFAULT_BLOCK_SIZE)
			throw new IOException("data length must be <="+Config.DEFAULT_BLOCK_SIZE);
		
		if(socketCommand.getCmdLen()>Config.DEFAULT_BLOCK_SIZE)
			throw new IOException("command length must be <="+Config.DEFAULT_BLOCK_SIZE);
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		int ok = 0;
		byte[] buff = null;
		
		int temp = 0;
		
		//读取命令
		if(socketCommand.getCmdLen()>0){
			ok = 0;
			
			while(true){
				// The loop waits until available() covers the whole command before reading any of
				// it.
				if(dis.available()<socketCommand.getCmdLen()){
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				
					if(now+timeout<System.currentTimeMillis())
						throw new IOException("read cmd timeout!");
				}
				else{
					break;
				}
			}
		
			while(true){
				// The buffer is sized to the bytes still owed, so reading stops exactly at the end
				// of the command.
				buff = new byte[socketCommand.getCmdLen()-ok];
				temp =  dis.read(buff);
				
				baos.write(buff,0,temp);
				baos.flush();
				
				ok += temp;
				
				if(ok==socketCommand.getCmdLen()){
					break;
				}
			}
			
			buff = baos.toByteArray();
			
			//解压缩
			if(socketCommand.getType() == 1){
				buff = unGZipData(buff,Config.DEFAULT_BLOCK_SIZE);
				if(buff==null)
					throw new IOException("unzip command error,command length must be <="+Config.DEFAULT_BLOCK_SIZE);
			}
	 				
			socketCommand.setCmd(new String(buff,"utf-8"));
		}
		
		if(socketCommand.getDataLen()>0){
			baos.reset();
			
			ok = 0;	
			// The data section gets a fresh deadline instead of inheriting the time already spent
			// on the header and command.
			now = System.currentTimeMillis();
						
			while(true){
				if(dis.available()>0){					
					buff = new byte[socketCommand.getDataLen()-ok];
					// A read happens only after available() reports bytes, so this call returns
					// with data that is already buffered.
					temp =  dis.read(buff);//此处blocking
					
					baos.write(buff,0,temp);
					baos.flush();
					
					ok += temp;
					
					if(ok==socketCommand.getDataLen()){
						buff = baos.toByteArray();
						baos.reset();
						
						if(socketCommand.getType() == 1){
							buff = unGZipData(buff,Config.DEFAULT_BLOCK_SIZE);
							if(buff==null)
								throw new IOException("unzip data error,data length must be <="+Config.DEFAULT_BLOCK_SIZE);
						}
							
						socketCommand.setData(buff);
						// dataLen is replaced with the inflated size once decompression succeeds.
						socketCommand.setDataLen(buff.length);
						
						break;
					}
					else{						
						// Every partial read moves the deadline forward, so timeout limits the gap
						// between chunks, not the whole transfer. With timeout 5000, pieces
						// arriving 3 seconds apart never time out.
						now = System.currentTimeMillis();
					}
				}
				else{
					if(now+timeout<System.currentTimeMillis()){
						throw new IOException("read data timeout!");
					}
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}		
		}	
		
		System.out.println("接收命令:"+socketCommand.getCmd());
		
		return socketCommand;
	}
	
	public static void write(DataOutputStream dos,SocketCommand socketCommand) throws IOException{
		System.out.println("发送命令:"+socketCommand.getCmd());
		byte[] cmd = socketCommand.getCmd().getBytes("utf-8");
		byte[] data = socketCommand.getData();	

		
		if(socketCommand.getType() == 1){
			cmd = gzipData(cmd);
			
			if(data!=null){
				data = gzipData(data);
			}
		}
		
		// The header lengths are the post-compression sizes, and null data is written as 0.
		dos.writeInt(cmd.length);
		if(data==null)
			dos.writeInt(0);
		else
			dos.writeInt(data.length);
		
		dos.writeInt(socketCommand.getType());
		dos.write(cmd);
		dos.flush();
		
		if(data!=null){
			dos.write(data);
			dos.flush();
		}	
		
		
	}
	
	private static byte[] unGZipData(byte[] data){
		return unGZipData(data,Long.MAX_VALUE);
	}
	
	/**
	 * Inflates in 4096-byte steps and returns null once the output would pass limit, or on an
	 * IOException.
	 */
	private static byte[] unGZipData(byte[] data,long limit){
		try {
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			GZIPInputStream gis = new GZIPInputStream(bais);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			byte[] buff = new byte[1024*4];
			int read = 0;
			
			while(true){
				read = gis.read(buff);
				
				if(read==-1){
					break;
				}
				
				if(baos.size()+(long)read>limit){
					gis.close();
					return null;
				}
				
				baos.write(buff, 0, read);
				baos.flush();
			}
			
			byte[] unzipData = baos.toByteArray();
			
			gis.close();
			bais.close();
			baos.close();
			
			return unzipData;
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	private static byte[] gzipData(byte[] data){
		try{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gos = new GZIPOutputStream(baos);
			gos.write(data);/*圧縮*/
			// finish() completes the gzip stream before its bytes are copied out; on an
			// IOException the method returns null.
			gos.finish();
			gos.flush();
			
			byte[] zipData = baos.toByteArray();
			
			gos.close();
			baos.close();
		    
			return zipData;
		}
		catch(IOException e){
			e.printStackTrace();
		}
		return null;
	}
}
