/*
 * Runs the SDK's background tasks on a shared cached thread pool whose threads are named
 * "PSSDK-work" and are daemons, so idle workers never keep the process alive.
 */
package com.bytedance.sdk.shortplay.internal;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's worker threads.
 */
public class ThreadUtils {

    /**
     * A cached pool creates threads as tasks arrive and reuses idle ones, with no fixed upper
     * count.
     */
    private static final ExecutorService sWorkExecutor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "PSSDK-work");
        thread.setDaemon(true);
        return thread;
    });

    public static void runOnWorkThread(IRunnable runnable) {
        // Returns at once; the task runs later on a pool thread.
        sWorkExecutor.execute(runnable);
    }

    /** A named task; the name shows in the logs when the task throws. */
    public abstract static class IRunnable implements Runnable {
        private final String name;

        public IRunnable(String name) {
            this.name = name;
        }

        @Override
        public void run() {
        }

        @Override
        public String toString() {
            return "IRunnable{" + name + "}";
        }
    }
}
