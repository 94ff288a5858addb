/*
 * Keeps named thread pools in a static map and runs tasks on them, parking any task the executor
 * refuses in a concurrent queue. A single-thread scheduler re-submits at most one parked task per
 * second. getInstance lazily creates a default pool per name, while configure and
 * configureWithPriority build a pool from the given sizes and put it under a name. Both static
 * entry points are synchronized on the class, so the map is touched only under that lock.
 */
package com.sytadex.go.touchhelperex.themescan.download;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
	/**
	 * Pools keyed by name, created on first use by either static entry point.
	 */
	private static HashMap instances = null;
	private static final TimeUnit defaultTimeUnit = TimeUnit.SECONDS;

	private ThreadPoolExecutor executor = null;
	private ScheduledExecutorService scheduler = null;
	private Thread drainThread = null;
	private Queue pendingTasks = null;
	private RejectedExecutionHandler rejectionHandler = null;
	/**
	 * Guards pendingTasks for both the rejection handler and the drain task; monitors are
	 * reentrant, so a task refused again while being drained is re-queued by the same thread
	 * without deadlock.
	 */
	private Object lock = new Object();
	
	private ThreadPoolManager(
			int corePoolSize, 
			int maximumPoolSize, 
			long keepAliveTime,
			TimeUnit unit, 
			boolean usePriorityQ) {
		this.pendingTasks = new ConcurrentLinkedQueue();
		this.drainThread = new PendingTaskThread();
		this.scheduler = Executors.newSingleThreadScheduledExecutor();
		// Check the queue for work every second
		this.scheduler.scheduleAtFixedRate(drainThread,
				0,
				1000,
				TimeUnit.MILLISECONDS);
		
		// Must run before the executor is built, because rejectionHandler is passed to its
		// constructor.
		createRejectionHandler();
		BlockingQueue queue = null;
		if (usePriorityQ) {
			// PriorityBlockingQueue is unbounded and 16 is only its starting capacity, so a full
			// queue never sends tasks to the handler; queued tasks must be Comparable.
			queue = new PriorityBlockingQueue(16);
		}
		else {
			// Bounded at 16: with the default 4 core and 4 max threads, 4 tasks run, 16 wait, and
			// a 21st concurrent task is handed to the rejection handler.
			queue =  new LinkedBlockingQueue(16);
		}
		this.executor = 
				new ThreadPoolExecutor(
						corePoolSize, // corePoolSize
						maximumPoolSize, // maximumPoolSize
						keepAliveTime, // keepAliveTime
						unit,
						queue,
						rejectionHandler);
	}
	
	private ThreadPoolManager() {
		this(4,
				4,
				0,
				defaultTimeUnit,
				false);
	}
	
	/**
	 * Returns null for a null or blank name; otherwise returns the stored pool or a new 4-thread
	 * pool.
	 */
	public synchronized static ThreadPoolManager getInstance(String name) {
		ThreadPoolManager instance = null;
		if (name != null && !"".equals(name.trim())) {
			if (instances == null) {
				instances = new HashMap();
			}
			instance = (ThreadPoolManager)instances.get(name);
			if (instance == null) {
				instance = new ThreadPoolManager();
				instances.put(name, instance);	
			}
		}
		return instance;
	}
	
	public synchronized static void configure(
			String name, 
			int corePoolSize, 
			int maximumPoolSize, 
			long keepAliveTime, 
			TimeUnit unit) {
		configureWithPriority(name,
				corePoolSize,
				maximumPoolSize,
				keepAliveTime,
				unit,
				false);
	}
	
	public synchronized static void configureWithPriority(
			String name, 
			int corePoolSize, 
			int maximumPoolSize, 
			long keepAliveTime, 
			TimeUnit unit, 
			boolean usePriorityQ) {
		// Invalid sizes are ignored silently, for example core 3 with max 2 leaves the map
		// unchanged; a valid call replaces the entry, and callers holding the earlier instance
		// keep using it.
		if (name != null && !"".equals(name.trim())
			&& corePoolSize >= 0
			&& maximumPoolSize > 0
			&& maximumPoolSize >= corePoolSize
			&& keepAliveTime >= 0) {
			if (instances == null) {
				instances = new HashMap();
			}
			ThreadPoolManager instance = new ThreadPoolManager(
					corePoolSize,
					maximumPoolSize,
					keepAliveTime,
					unit,
					usePriorityQ);
			instances.put(name, instance);
		}
	}
	
	
	private void createRejectionHandler() {
		rejectionHandler = new RejectedExecutionHandler() {
			public void rejectedExecution(
					Runnable r,
					ThreadPoolExecutor executor) {
				
				synchronized (lock) {
					pendingTasks.offer(r);
				}
			}
		};	
	}
	
	public boolean hasPendingTasks() {
		return pendingTasks != null && !pendingTasks.isEmpty();
	}
	
	public void execute(Runnable command) {
		if (executor != null && command != null) {
			executor.execute(command);
		}
	}
	
	private class PendingTaskThread extends Thread {
		public void run() {
			synchronized (lock) {
				if (hasPendingTasks()) {
					// Attempt to requeue the next task
					Runnable task = (Runnable) pendingTasks.poll();
					if (task != null) {
						execute(task);
					}
				}
			}
		}
	}

}
