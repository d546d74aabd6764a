/*
 * Posts an empty HttpClientQuery, built into JSON by HttpJsonBuilder, as form field data, then
 * parses the reply.
 */
package com.zenlevan.chatfile;

import com.zenlevan.server.HttpClientUtil;

import java.util.HashMap;
import java.util.Map;

public class Test {

	public static void main(String[] args) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		HttpClientQuery query = new HttpClientQuery();
		map.put("data", HttpJsonBuilder.build(query));
		String result=HttpClientUtil.postByHttp("http://sync-drive.server.example/drive", map, HttpClientUtil.DEFAULT_TIMEOUT);
		HttpClientQuery response=(HttpClientQuery)HttpJsonBuilder.parser(result);
		if(response!=null){
			// The parsed value is discarded; the call only throws when desc is not a decimal
			// integer.
			Integer.parseInt(response.getDesc());
		}
	}
}
