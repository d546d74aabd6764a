/*
 * A contract for a reader that takes over a ThreadClient connection in init.
 */
package com.zenlevan.socket;

public interface SocketReaderInterface {
	public void init(ThreadClient tc) throws Exception;
}
