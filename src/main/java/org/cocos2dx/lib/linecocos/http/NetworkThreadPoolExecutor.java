/*
 * Runs network tasks on one shared static pool. Under ThreadPoolExecutor rules, tasks start new
 * threads up to 128, then wait in a 20-slot queue, then start extra threads up to 256. Past that,
 * the submitting thread runs the task itself. Extra threads end after 100 idle seconds.
 */
package org.cocos2dx.lib.linecocos.http;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetworkThreadPoolExecutor {

	/**** 通信用threadPool設定 */
	private static int poolSize = 128;// コアスレッド数
	private static int maxPoolSize = 256;// 最大使用可能スレッド数
	private static long keepAliveTime = 100; // スレッドの待機時間設定 sec単位
	private static final BlockingQueue<Runnable> QUEUE = new ArrayBlockingQueue<Runnable>(
			20);// 待機タスクのqueue 最大20
	// 通信オブジェクト(スレッド)生成
	private static ThreadPoolExecutor threadPool = new ThreadPoolExecutor(
			poolSize, maxPoolSize, keepAliveTime, TimeUnit.SECONDS, QUEUE);

	static {
		// 受け付けられないタスクは呼び出し元スレッドで実行する
		threadPool
				.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());
	}

	/**
	 * スレッドプールに投げる
	 */
	public static void runTask(Runnable task) {
		threadPool.execute(task);
	}


    /**
     * スレッドプールを終了
     */
    public void shutDown() {
        threadPool.shutdown();
    }

    /**
     * 待機中のタスクをクリア
     */
    public static void clear() {
        // Drops tasks still waiting in the queue; tasks already running are not affected.
        QUEUE.clear();
    }

}
