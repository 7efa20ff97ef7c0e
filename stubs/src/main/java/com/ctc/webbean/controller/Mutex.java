/*
 * Stand-in for the maker's controller library (com.ctc.webbean.controller.Mutex), written from
 * the project's callers: only the members they call.
 */
package com.ctc.webbean.controller;

import java.util.concurrent.locks.ReentrantLock;

/**
 * A re-entrant lock. The callers release in a finally block even when acquire was interrupted,
 * so a release by a thread that does not hold the lock does nothing.
 */
public class Mutex {
	private final ReentrantLock lock = new ReentrantLock();

	public void acquire() throws InterruptedException {
		lock.lockInterruptibly();
	}

	public void release() {
		if (lock.isHeldByCurrentThread())
			lock.unlock();
	}
}
