/*
 * Stands in for the backend's routes to a PC's files (the backend relays them from the PC program;
 * neither can be had here): POST /file/list (one page of a folder, the JSON Dir.parse reads),
 * /file/download (the file's bytes with their Content-Length, sent at the PC's rate) and
 * /file/closedownload (the phone cancels a download by its uuid), for the PC peer's computer id,
 * from the PC peer's folder. The backend replacement relays these paths to handle() for the PC
 * peer's computer.
 */
package com.zenlevan.stubs.pc;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class PcFileRoutes implements HttpHandler {

	private final PcPeer pc;

	public PcFileRoutes(PcPeer pc) {
		this.pc = pc;
	}

	public void handle(HttpExchange ex) throws IOException {
		handle(ex, form(ex.getRequestBody()));
	}

	/** The route with its form already read. */
	public void handle(HttpExchange ex, Map<String, String> p) throws IOException {
		try {
			String route = ex.getRequestURI().getPath();
			if (!String.valueOf(pc.getComputerId()).equals(p.get("computerId"))) {
				reply(ex, 404, "");
			} else if (route.endsWith("/file/list")) {
				String json = pc.getFolder().listJson(p.get("path"), number(p.get("pageNo"), 1), number(p.get("pageSize"), 60));
				reply(ex, json == null ? 404 : 200, json == null ? "" : json);
			} else if (route.endsWith("/file/download")) {
				File f = pc.getFolder().resolve(p.get("path"));
				if (f == null || !f.isFile() || f.length() == 0) {
					reply(ex, 404, "");
				} else {
					ex.sendResponseHeaders(200, f.length());
					pc.copy(f, ex.getResponseBody(), p.get("uuid"));
				}
			} else if (route.endsWith("/file/closedownload")) {
				pc.closeDownload(p.get("uuid"));
				reply(ex, 200, "");
			} else {
				reply(ex, 404, "");
			}
		} finally {
			ex.close();
		}
	}

	private static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(b);
		}
	}

	private static int number(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	/** The url-encoded form of a POST body. */
	static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) > 0) {
			b.write(buf, 0, n);
		}
		Map<String, String> m = new HashMap<String, String>();
		for (String kv : b.toString("UTF-8").split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0) {
				m.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
			}
		}
		return m;
	}
}
