/*
 * Pairs one chunk's header with its byte buffer.
 */
package com.galtelor.utils;

/**
 * One queued chunk: its header and the bytes (only head.length of them are valid).
 */
public class CustomBufferData {
	public CustomBufferHead head;
	public byte[] data;
}
