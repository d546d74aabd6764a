/*
 * Declares an empty class with no fields or methods.
 */
package com.zenlevan.localmgr;

public class PersonMessageMgr {
}
