package com.zenlevan.chatfile;

import java.util.ArrayList;

/**
 * 下载 {"fn":"download"}: 请求带还缺的块(list), 回复带一个块(block)和它的数据
 */
public class SocketDownload {
	private String uuid;
	private int code;
	private Block block;
	private ArrayList<Block> list = new ArrayList<Block>();

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public Block getBlock() {
		return block;
	}

	public void setBlock(Block block) {
		this.block = block;
	}

	public ArrayList<Block> getList() {
		return list;
	}

	public void setList(ArrayList<Block> list) {
		this.list = list;
	}
}
