/*
 * Declares an empty public class with no fields or methods.
 */
package com.zenlevan.config;

public class StaticVariables {}
