// Stand-in for the maker's jb.ga0 commerce utilities: a shared background executor.
package com.jb.ga0.commerce.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomThreadExecutorProxy {
	private static final CustomThreadExecutorProxy sInstance = new CustomThreadExecutorProxy();

	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public static CustomThreadExecutorProxy getInstance() {
		return sInstance;
	}

	public void execute(Runnable task) {
		mExecutor.execute(task);
	}
}
