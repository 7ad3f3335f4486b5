/*
 * Buffers submitted tasks in a synchronized list and feeds them, one per loop pass, to a
 * fixed-size executor from a single daemon dispatcher thread. addAsyncTask can be called at any
 * time, but tasks only start running once start() has launched the dispatcher. The order in which
 * queued tasks are handed over, first-in-first-out or last-in-first-out, is chosen at
 * construction. stop() interrupts the dispatcher and shuts the executor down.
 */
package syvanex.busfordriver.net;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Queues tasks and runs them on a fixed pool. start() launches the thread that hands queued
 * tasks to the pool (a second call does nothing); stop() ends it and the pool.
 */
public class ThreadPoolManager {
    public static final int TYPE_FIFO = 0;
    public static final int TYPE_LIFO = 1;
    /**
     * Milliseconds the dispatcher sleeps when it finds the list empty, so an idle manager wakes at
     * most twenty times a second.
     */
    private static final int SLEEP_TIME = 50;

    private final int type;
    private final ExecutorService threadPool;
    private final LinkedList<ThreadPoolTask> asyncTasks = new LinkedList<ThreadPoolTask>();
    private Thread poolThread;

    public ThreadPoolManager(int type, int size) {
        // Any value other than TYPE_LIFO falls back to FIFO, so getAsyncTask only ever sees one of
        // the two constants.
        this.type = type == TYPE_LIFO ? TYPE_LIFO : TYPE_FIFO;
        this.threadPool = Executors.newFixedThreadPool(size);
    }

    public synchronized void start() {
        if (poolThread != null) {
            return;
        }
        poolThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!Thread.currentThread().isInterrupted()) {
                    ThreadPoolTask task = getAsyncTask();
                    if (task == null) {
                        try {
                            Thread.sleep(SLEEP_TIME);
                        } catch (InterruptedException e) {
                            return;
                        }
                    } else {
                        threadPool.execute(task);
                    }
                }
            }
        }, "ThreadPoolManager");
        poolThread.setDaemon(true);
        poolThread.start();
    }

    public synchronized void stop() {
        if (poolThread != null) {
            poolThread.interrupt();
            poolThread = null;
        }
        // Tasks still waiting in asyncTasks are left there; only work already handed to the
        // executor is affected.
        threadPool.shutdownNow();
    }

    public void addAsyncTask(ThreadPoolTask task) {
        synchronized (asyncTasks) {
            asyncTasks.addLast(task);
        }
    }

    private ThreadPoolTask getAsyncTask() {
        synchronized (asyncTasks) {
            if (asyncTasks.isEmpty()) {
                return null;
            }
            // With tasks A, B and C added in that order, FIFO hands over A first and LIFO hands
            // over C first.
            return type == TYPE_FIFO ? asyncTasks.removeFirst() : asyncTasks.removeLast();
        }
    }
}
