/*
 * Holds one process-wide Boolean flag, isExit, which starts false and is read and written through
 * static accessors.
 */
package com.zenlevan.android;

public class UserHelper {
	private static Boolean isExit=false;

	public static Boolean getIsExit() {
		return isExit;
	}

	public static void setIsExit(Boolean isExit) {
		UserHelper.isExit = isExit;
	}
	
}
