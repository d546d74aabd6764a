/*
 * A checked exception that carries only a message string.
 */
package com.zenlevan.tools;

/**
 * 解密异常
 * 
 */
public class CodecException extends Exception {
	private static final long serialVersionUID = 551895816002356990L;

	public CodecException(String message) {
		super(message);
	}
}
