package com.zenlevan.computerfile;

import java.util.HashMap;
import java.util.Map;

/**
 * 一个文件夹的分页缓存: 页码 -> Dir，总项数、每页项数和最后显示的页
 */
public class DirHolders {
	private Map<Integer, Dir> map = new HashMap<Integer, Dir>();
	private int count;
	private int pageSize;
	private int pos;

	public Map<Integer, Dir> getMap() {
		return map;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPos() {
		return pos;
	}

	public void setPos(int pos) {
		this.pos = pos;
	}
}
