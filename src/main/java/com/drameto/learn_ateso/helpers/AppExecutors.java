/*
 * Holds the app's three executors in one lazily built, process-wide instance, so disk, network and
 * main-thread work each go to a fixed place. getInstance builds them once under a lock, and the
 * accessors only hand them out. MainThreadExecutor turns execute into a post on the main Looper,
 * and LocalRetrofitApi uses it for reply callbacks.
 */
package com.drameto.learn_ateso.helpers;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's shared executors: one thread for disk (Room refuses the main thread), a pool of three
 * for the network, and one that posts to the main thread.
 */
public class AppExecutors {

    private static final String LOG_TAG = AppExecutors.class.getSimpleName();
    private static final Object LOCK = new Object();
    /**
     * volatile makes the fully built instance visible to threads that read it outside the lock in
     * getInstance.
     */
    private static volatile AppExecutors sInstance;

    private final Executor diskIO;
    private final Executor networkIO;
    private final Executor mainThread;

    /**
     * Keeps the three executors.
     */
    private AppExecutors(Executor diskIO, Executor networkIO, Executor mainThread) {
        this.diskIO = diskIO;
        this.networkIO = networkIO;
        this.mainThread = mainThread;
    }

    /**
     * Returns the process-wide executors, making them on first use.
     */
    public static AppExecutors getInstance() {
        // The first check skips the lock once the instance exists, and the second check inside the
        // lock stops two racing threads from building two.
        if (sInstance == null) {
            synchronized (LOCK) {
                if (sInstance == null) {
                    // A single disk thread runs database tasks one at a time in submission order,
                    // and the three network threads cap parallel tasks at three.
                    sInstance = new AppExecutors(Executors.newSingleThreadExecutor(),
                            Executors.newFixedThreadPool(3),
                            new MainThreadExecutor());
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the single-thread executor for database work.
     */
    public Executor diskIO() {
        return diskIO;
    }

    /**
     * Returns the executor for network work.
     */
    public Executor networkIO() {
        return networkIO;
    }

    /**
     * Returns the executor that runs tasks on the main thread.
     */
    public Executor mainThread() {
        return mainThread;
    }

    /**
     * Posts each task to the main Looper's Handler.
     */
    private static class MainThreadExecutor implements Executor {
        /**
         * Looper.getMainLooper() is fixed for the process, so this handler can be created from any
         * thread.
         */
        private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

        /**
         * Posts the task to the main thread.
         */
        @Override
        public void execute(@NonNull Runnable command) {
            // post queues the task even when called on the main thread, so the task always runs
            // later and never inline.
            mainThreadHandler.post(command);
        }
    }
}
