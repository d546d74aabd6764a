/*
 * Serves one HTTP download per connection: parses the request from the client's input, sends the
 * first path it names, then closes the connection.
 */
package com.zenlevan.socket;

import java.util.List;

public class HttpSocketReader implements SocketReaderInterface {
	private ThreadClient tc;
	@Override
	public void init(ThreadClient tc) throws Exception {
		this.tc = tc;
		read();
	}
	public void read() throws Exception{
		HttpRequest request = new HttpRequest(tc.getInputStream());
		HttpResponse response = new HttpResponse(tc.getOutputStream());
		List<String> downLoadFilepath = request.parserRequestinfo();
		response.sendData(downLoadFilepath);
		tc.closeConnected();
	}
}
