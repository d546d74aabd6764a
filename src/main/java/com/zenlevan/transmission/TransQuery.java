/*
 * Holds one DataCount, created empty by the constructor and replaceable through the setter.
 */
package com.zenlevan.transmission;

import com.zenlevan.bean.DataCount;

/**
 * 数据查询类
 */
public class TransQuery {

	/**
	 * 上传下载数据量
	 */
	private DataCount dataCount;

	public TransQuery() {
		this.dataCount = new DataCount();
	}

	public DataCount getDataCount() {
		return dataCount;
	}

	public void setDataCount(DataCount dataCount) {
		this.dataCount = dataCount;
	}
}
