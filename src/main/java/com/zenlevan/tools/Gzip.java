/*
 * Compresses and decompresses byte arrays in memory with GZIP. Both methods return null if an
 * IOException occurs.
 */
package com.zenlevan.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Gzip {

	public static byte[] zip(byte[] bytes) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gos = new GZIPOutputStream(bos);
			gos.write(bytes);
			// finish() writes the remaining compressed data and the GZIP trailer. Reading the
			// buffer before it would give incomplete output.
			gos.finish();
			gos.flush();
			byte[] rs = bos.toByteArray();
			gos.close();
			bos.close();
			return rs;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static byte[] unZip(byte[] bytes) {
		try {
			ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
			GZIPInputStream gis = new GZIPInputStream(bis);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len;
			byte[] buffer = new byte[4096];
			// Reads up to 4096 bytes at a time until read returns -1, then returns the collected
			// bytes.
			while ((len = gis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
				bos.flush();
			}
			byte[] rs = bos.toByteArray();
			gis.close();
			bis.close();
			bos.close();
			return rs;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
}
