/*
 * Runs queued Runnables in order on one worker thread per string id. Callers add work to the id's
 * queue and start a worker. The worker polls and runs items until the queue is empty, then
 * unregisters itself and drops the queue, so a later run call starts a fresh thread. sLock guards
 * all three maps. A worker stops when flagged, interrupted, or no longer the registered thread.
 */
package org.cocos2dx.lib.linecocos.utils;

import java.util.HashMap;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class SingleQueueWorkThread {
    private static HashMap<String, Thread> sWorkThreads = new HashMap<String, Thread>();
    private static HashMap<String, WorkRunner> sWorkRunners = new HashMap<String, WorkRunner>();
    private static ConcurrentHashMap<String, ConcurrentLinkedQueue<Runnable>> sWorkLists =
        new ConcurrentHashMap<String, ConcurrentLinkedQueue<Runnable>> ();
    private static Object sLock = new Object();

    /**
     * Starts a worker only when none is registered, so calls made while one runs do nothing; work
     * added in the meantime is picked up by that worker.
     */
    public static void runQueuedWorks(String threadId) {

        synchronized (sLock) {
            Thread t = sWorkThreads.get(threadId);
            if (t == null) {
                WorkRunner runner = new WorkRunner(threadId);
                sWorkRunners.put(threadId, runner);
                t = new Thread(runner, threadId);
                t.setName(threadId);
                sWorkThreads.put(threadId, t);

                t.start();
            }
        }
    }

    /**
     * A worker must be registered for the id; otherwise runner is null and stopWorking throws
     * NullPointerException. The queue is kept, so the next runQueuedWorks starts a new worker on
     * what remains.
     */
    public static void waitNextWorking(String threadId) {
        synchronized (sLock) {
            sWorkThreads.remove(threadId);
            WorkRunner runner = sWorkRunners.remove(threadId);
            runner.stopWorking();
        }
    }

    public static void addWork(String threadId, Runnable work) {
        synchronized (sLock) {
            ConcurrentLinkedQueue<Runnable> works = sWorkLists.get(threadId);
            if (works == null) {
                works = new ConcurrentLinkedQueue<Runnable>();
                sWorkLists.put(threadId, works);
            }
            works.add(work);
        }
    }

    public static void addWorkAndRun(String threadId, Runnable work) {
        synchronized (sLock) {
            // sLock is reentrant, so adding and starting happen as one step and a worker cannot
            // drop the queue in between.
            addWork(threadId, work);
            runQueuedWorks(threadId);
        }
    }

    /**
     * The worker notices the interrupt only between items. Pending items are discarded with the
     * queue.
     */
    public static void removeWorksAll(String threadId) {
        synchronized (sLock) {
            Thread t = sWorkThreads.get(threadId);
            if (t != null) {
                t.interrupt();
            }
            sWorkThreads.remove(threadId);
            sWorkRunners.remove(threadId);
            ConcurrentLinkedQueue<Runnable> works = sWorkLists.get(threadId);
            if (works != null) {
                works.clear();
            }
            sWorkLists.remove(threadId);
        }
    }

    private static class WorkRunner implements Runnable {
        private String mThreadId;
        private boolean mStopFlag = false;

        public WorkRunner(String threadId) {
            mThreadId = threadId;
        }

        public void stopWorking() {
            synchronized (sLock) {
                mStopFlag = true;
            }
        }

        @Override
        public void run() {
            while (true) {
                Runnable r;
                synchronized (sLock) {
                    // Thread.interrupted clears the flag, so an interrupt is acted on once; a
                    // worker no longer registered for its id stops even if its work cleared it.
                    if (mStopFlag || Thread.interrupted()
                            || sWorkThreads.get(mThreadId) != Thread.currentThread()) {
                        break;
                    }
                    Queue<Runnable> worksList = sWorkLists.get(mThreadId);
                    if (worksList == null) {
                        removeWorksAll(mThreadId);
                        break;
                    }
                    // If a queue is found empty and dropped, a later addWork creates a new one,
                    // which needs another runQueuedWorks call before it is served.
                    r = worksList.poll();
                    if (r == null) {
                        Thread thread = sWorkThreads.get(mThreadId);
                        if (thread == Thread.currentThread()) {
                            removeWorksAll(mThreadId);
                        }
                        break;
                    }
                }
                // the work itself runs without holding the lock
                r.run();
            }
        }
    }
}
