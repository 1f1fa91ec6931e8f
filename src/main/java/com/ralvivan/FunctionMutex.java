/*
 * A named lock that can span processes. Holding it means owning an Android LocalServerSocket bound
 * to a name built from the given name. Binding fails while another owner, in this or another
 * process, holds that name. All methods synchronize on the instance, and the socket field is their
 * only shared state.
 */
package com.ralvivan;

import android.net.LocalServerSocket;

import com.ralvivan.support.util.DebugLog;

import java.io.IOException;

/**
 * 用于模块功能的相互互斥,需要功能独立互斥的 请使用该类
 */
final class FunctionMutex {
	private static final String TAG = "MockMutexByLsc";
	private final String name;

	FunctionMutex(String name) {
		this.name = name;
	}

	/**
	 * 锁已被当前功能持有,或被其他功能占用时返回true
	 */
	synchronized boolean isLocked() {
		return isLockedHere() || isLockedElsewhere();
	}

	/**
	 * 如果当前被当前功能占据,将返回false, 如果没有占据,并且能成功互斥,则返回false
	 */
	synchronized boolean isLockedElsewhere() {
		if (isLockedHere()) {
			return false;
		}
		// A successful probe proves no one else holds the lock, so it is released at once.
		if (tryLock()) {
			unlock();
			return false;
		}
		return true;
	}

	synchronized boolean isLockedHere() {
		return socket != null;
	}

	synchronized boolean tryLock() {
		// Not re-entrant: a second tryLock on the same instance fails.
		if (socket != null) {
			if (DebugLog.isEnabled())
				DebugLog.log(TAG, "mutex relock:" + name + " " + "relock false,because locked already ");
			return false;
		} else {
			try {
				// Two instances with the same name block each other, even inside one process.
				socket = new LocalServerSocket("MockMutexByLsc." + name);
				if (DebugLog.isEnabled())
					DebugLog.log(TAG, "mutex relock:" + name + " " + "relock success ");
				return true;
			} catch (IOException e) {
				if (DebugLog.isEnabled()) {
					DebugLog.logError(TAG, "mutex relock:" + name + " " + "relock failed ");
				}
				if (DebugLog.isEnabled()) { 
					DebugLog.log(TAG, "mutex relock:" + name + " " + "relock failed ");
				}
				return false;
			}
		}
	}

	synchronized void unlock() {
		if (DebugLog.isEnabled())
			DebugLog.log(TAG, "mutex unLock:" + name);
		// Unlocking a mutex that is not held does nothing.
		if (socket == null) {
			return;
		}
		try {
			socket.close();
			// If close throws, socket stays non-null and isLockedHere keeps returning true.
			socket = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private android.net.LocalServerSocket socket;

}
