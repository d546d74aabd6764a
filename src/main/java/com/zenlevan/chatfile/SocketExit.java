/*
 * Exit message; SocketJsonPaser.build turns any instance into {"fn":"exit"}.
 */
package com.zenlevan.chatfile;

public class SocketExit {
	private String fn = "exit";

	public String getFn() {
		return fn;
	}

	public void setFn(String fn) {
		this.fn = fn;
	}
}
