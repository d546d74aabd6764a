/*
 * Enumerates three device-list change kinds: Remove, Update and Add.
 */
package com.zenlevan.device;

public enum DeviceState {
	Remove,Update,Add
}
