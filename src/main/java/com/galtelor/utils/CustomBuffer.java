/*
 * A FIFO shared between threads: every method locks the buffer, so the producer and consumer never
 * see a half-changed list, and RemoveData returns null instead of waiting.
 */
package com.galtelor.utils;

import java.util.LinkedList;

/**
 * First-in first-out queue of chunks, shared by the thread that fills it and the one that
 * drains it.
 */
public class CustomBuffer {

	private LinkedList<CustomBufferData> dataList = new LinkedList<CustomBufferData>();

	public synchronized void addData(CustomBufferData data) {
		dataList.addLast(data);
	}

	/** The oldest chunk, or null when the queue is empty. */
	public synchronized CustomBufferData RemoveData() {
		return dataList.pollFirst();
	}

	public synchronized int GetSize() {
		return dataList.size();
	}

	public synchronized void ClearAll() {
		dataList.clear();
	}
}
