/*
 * Plain two-field header, with no logic, for one buffered chunk.
 */
package com.galtelor.utils;

/**
 * Header of one queued chunk: its start code and the number of valid bytes in the data.
 */
public class CustomBufferHead {
	public int startcode;
	public int length;
}
