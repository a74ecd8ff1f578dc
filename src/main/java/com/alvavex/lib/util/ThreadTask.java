/*
 * Runs tasks on two executors from one lazily created instance: a single-thread one for database
 * work and a fixed-size one for everything else. Every task is wrapped in a PriorityRunnable
 * numbered from one counter shared by both pools, and each pool's queue orders waiting tasks by
 * priority and that number.
 */
package com.alvavex.lib.util;

import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 线程池：数据库操作用单线程池，按顺序执行；其他任务用另一个线程池。
 * 等待中的任务priority大的先执行，priority相同的按提交顺序执行。
 */
public class ThreadTask {

    /**
     * At least two threads, else one per processor, e.g. 8 on an eight-core device.
     */
    private static final int OTHER_POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());
    private static ThreadTask instance;

    private final ThreadPoolExecutor mDBExecutor;
    private final ThreadPoolExecutor mOtherExecutor;
    private final AtomicLong mSequence = new AtomicLong();

    private ThreadTask() {
        // One thread, so database tasks never run concurrently; a task submitted while that thread
        // isn't started yet goes straight to it without being queued.
        mDBExecutor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new PriorityBlockingQueue<Runnable>(), new NamedThreadFactory("ThreadTask-DB"));
        mOtherExecutor = new ThreadPoolExecutor(OTHER_POOL_SIZE, OTHER_POOL_SIZE, 30L, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new NamedThreadFactory("ThreadTask-Other"));
        // Idle threads in this pool end after 30 seconds, so it holds no threads while unused.
        mOtherExecutor.allowCoreThreadTimeOut(true);
    }

    public static synchronized ThreadTask getInstance() {
        if (instance == null) {
            instance = new ThreadTask();
        }
        return instance;
    }

    public void executorDBThread(Runnable runnable, int priority) {
        // The queue is unbounded, so execute() doesn't reject tasks here.
        mDBExecutor.execute(new PriorityRunnable(runnable, priority, mSequence.getAndIncrement()));
    }

    public void executorOtherThread(Runnable runnable, int priority) {
        mOtherExecutor.execute(new PriorityRunnable(runnable, priority, mSequence.getAndIncrement()));
    }

    private static class PriorityRunnable implements Runnable, Comparable<PriorityRunnable> {
        private final Runnable runnable;
        private final int priority;
        private final long sequence;

        PriorityRunnable(Runnable runnable, int priority, long sequence) {
            this.runnable = runnable;
            this.priority = priority;
            this.sequence = sequence;
        }

        @Override
        public void run() {
            runnable.run();
        }

        @Override
        public int compareTo(PriorityRunnable other) {
            if (priority != other.priority) {
                // Higher priority sorts first: 5 against 1 returns -1, so the task with 5 leaves
                // the queue earlier.
                return priority > other.priority ? -1 : 1;
            }
            // Ties go to the lower sequence number, i.e. the earlier submission.
            return sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private final String name;
        private final AtomicInteger count = new AtomicInteger(1);

        NamedThreadFactory(String name) {
            this.name = name;
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, name + "-" + count.getAndIncrement());
            // Daemon threads don't keep the JVM from exiting.
            thread.setDaemon(true);
            return thread;
        }
    }
}
