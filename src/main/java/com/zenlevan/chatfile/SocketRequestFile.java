/*
 * Holds one block with a progress value, where FINISH (10000) marks completion on the scale
 * BlockMgr.getPercent returns.
 */
package com.zenlevan.chatfile;

public class SocketRequestFile {
	public static final int FINISH = 10000;
	private Block blcok;
	private int percent;
	
	public Block getBlcok() {
		return blcok;
	}
	public void setBlcok(Block blcok) {
		this.blcok = blcok;
	}
	public int getPercent() {
		return percent;
	}
	public void setPercent(int percent) {
		this.percent = percent;
	}
}
