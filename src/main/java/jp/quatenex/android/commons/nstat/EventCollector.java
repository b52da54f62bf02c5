/*
 * Queues access events from any thread and sends each one as an HTTP GET from a background Worker
 * thread, while also keeping the last ten events as a history. Public static methods reach one
 * shared collector through getInstance, which records the time of every call. Before each pass the
 * Worker loop calls checkActive, and it ends once thirty minutes pass without a call or sending is
 * turned off. At that point the shared instance is dropped, so the next call builds a new
 * collector and Worker. Sending is only set up when AppConfig reports nstat as sendable, but the
 * history is kept either way. appStart must run first for the cookie header, since it stores the
 * application Context that header building reads.
 */
package jp.quatenex.android.commons.nstat;

import android.content.Context;

import java.net.SocketTimeoutException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import jp.quatenex.android.commons.AppConfig;
import jp.quatenex.android.commons.PrivateConst;
import jp.quatenex.android.commons.annotation.ThreadSafe;
import jp.quatenex.android.commons.lang.LogObject;
import jp.quatenex.android.commons.lang.Phase;
import jp.quatenex.android.commons.lang.StringUtils;
import jp.quatenex.android.commons.net.HeaderList;
import jp.quatenex.android.commons.net.NameValuePairList;
import jp.quatenex.android.commons.net.SimpleHttpClient;

import org.apache.http.Header;

/**
 * コンテンツのアクセスイベントを収集するクラス.
 */
@ThreadSafe
public final class EventCollector {
    /**
     * Idle limit for the shared collector: 30 * 60 * 1000 = 1,800,000 ms, thirty minutes since the
     * last getInstance call.
     */
    private static final long TIMEOUT = 30 * 60 * 1000L;

    private static final LogObject log = PrivateConst.COMMONS_CORE_LOG_OBJECT;
    private static final NStatLogObject nStatLog = new NStatLogObject();

    /**
     * Guards singleton and timestamp. getInstance and checkActive both take it, so a reset and a
     * new lookup cannot interleave.
     */
    private static final Object lock = new Object();
    private static EventCollector singleton;
    /**
     * Time of the last getInstance call, compared with TIMEOUT by checkActive.
     */
    private static long timestamp;

    /** アプリケーションのContext. Static, so a collector made after the idle limit still has it */
    private static Context appContext;
    /**
     * Events waiting to be sent. put fills it on caller threads and Worker.send drains it, always
     * removing from the head.
     */
    private final ConcurrentLinkedQueue<Item> itemQueue = new ConcurrentLinkedQueue<Item>();
    /**
     * Most recent events, oldest first, capped at ten by record and guarded by historyLock.
     */
    private final LinkedList<Event> history = new LinkedList<Event>();
    private final Object historyLock = new Object();
    /** イベント送信のためのWorker. nstatが送信不可のときはnull */
    private final Worker worker;


    /**
     * Starts the Worker thread at once when sending is enabled, so a collector created by
     * getInstance begins its send loop immediately.
     */
    private EventCollector() {
        if (AppConfig.isNstatSendable()) {
            worker = new Worker();
            worker.start();
        }
        else {
            worker = null;
        }
    }

    /**
     * Pairs an event with the session it was recorded in. errorCount counts failed send attempts,
     * and the item is dropped at three.
     */
    private static class Item {
        private final Session session;
        private final Event event;
        private int errorCount;

        private Item(Session session, Event event) {
            this.session = session;
            this.event = event;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder(300);
            sb.append(getClass().getSimpleName());
            sb.append("{session").append('=').append(session);
            sb.append("\n ,event").append('=').append(event);
            sb.append("\n ,errorCount").append('=').append(errorCount).append('}');
            return sb.toString();
        }
    }

    private class Worker extends Thread {
        /**
         * Serializes send(), which runs both on this thread and on callers of sendEvents.
         */
        private final Object workerLock = new Object();
        /** 送信先のホスト. nstatのフェーズによって値が変わる */
        private final String host;
        /** 送信間隔(ms) */
        private final int sleepInterval;
        /** 送信先のURL */
        private final String url;
        /** リクエストヘッダ */
        private List<Header> headers;

        /**
         * Picks host and interval from the nstat phase. The RELEASE phase sends to the release
         * host every 10 seconds; any other phase sends to the alpha host every second.
         */
        private Worker() {
            if (AppConfig.getNstatPhase() == Phase.RELEASE) {
                host = "cc.nstat.example";
                sleepInterval = 10 * 1000; // 10sec
            }
            else {
                host = "alpha-cc.nstat.example";
                sleepInterval = 1 * 1000;
            }
            url = "http://" + host + "/cc";
            if (AppConfig.isDebug()) {
                nStatLog.verbose("EventCollector.Worker : url = " + url);
            }
        }

        @Override
        public void run() {
            // checkActive runs before each sleep, so the loop ends on the first pass after the
            // idle limit or after sending is turned off. An interrupted sleep is ignored and send
            // still runs.
            while (checkActive()) {
                try {
                    Thread.sleep(sleepInterval);
                }
                catch (Exception ignore) {
                }

                send();
            }
        }

        /**
         * Sends queued items in order with one shared HTTP client, always taking the queue head. A
         * success removes the head. A failure leaves the item at the head, counts the error and
         * increments i, so the same item is tried again while i is below the queue size. On its
         * third failure the item is removed without incrementing i. Example: a single item that
         * keeps failing gets one attempt per pass (i becomes 1, size is 1) and is dropped on the
         * third pass.
         */
        private void send() {

            synchronized (workerLock) {
                if (!itemQueue.isEmpty()) {

                    SimpleHttpClient httpClient = null;

                    int i = 0;
                    while (i < itemQueue.size()) {
                        Item item = itemQueue.peek();

                        // Created on first use in a pass, and again after a timeout closed it.
                        if (httpClient == null) {
                            httpClient = new SimpleHttpClient("", false, false);
                        }

                        try {
                            if (AppConfig.isDebug()) {
                                log.verbose("# Worker.send() :\n " + item);
                            }

                            // Any exception thrown here, not only a network one, counts as a
                            // failed attempt for this item.
                            httpClient.getAndConsume(url, headers(item), params(item));

                            // 送信完了したitemは破棄
                            itemQueue.poll();

                            if (AppConfig.isDebug()) {
                                nStatLog.nstatSended(item.event);
                                log.verbose("# Worker.send() sended :\n " + item);
                            }
                        }
                        catch (Exception e) {
                            if (AppConfig.isDebug()) {
                                log.info("failed to send nStat event : " + e);
                            }
                            else {
                                log.warn("failed to send nStat event.", e);
                            }

                            // 送信がタイムアウトした場合ソケットコネクションはもう使い物にならないので再接続する。
                            if (e instanceof SocketTimeoutException) {
                                httpClient.close();
                                httpClient = null;
                            }

                            // itemのerrorCountが一定数以上になった場合は破棄する
                            item.errorCount++;
                            if (3 <= item.errorCount) {
                                itemQueue.poll();
                                continue;
                            }
                            i++;
                        }
                    }

                    // Closed at the end of each pass, so no connection is kept between passes.
                    if (httpClient != null) {
                        httpClient.close();
                    }
                }
            }
        }

        /**
         * Builds the header list once, from the session of the first item sent, and caches it in
         * the headers field. Every later item reuses it, whatever its session. The Cookie header
         * is added only when appStart has stored a Context and a non-empty NNB value is saved at
         * that moment. A value saved later is not picked up by this Worker.
         */
        private List<Header> headers(Item item) {
            final List<Header> results;

            if (headers != null) {
                results = headers;
            }
            else {
                final Session session = item.session;

                final HeaderList headers = new HeaderList(4);
                results = headers;

                headers.add("Referer", "client://" + session.appId);
                headers.add("User-Agent", session.appId + "/" + session.appVer);
                headers.add("Host", host);
                if (EventCollector.this.appContext != null) {
                    final String nnb = ValueStore.getNNB(appContext);
                    if (StringUtils.isNotEmpty(nnb)) {
                        headers.add("Cookie", "NNB=" + nnb + ";");
                    }
                }

                this.headers = results;
            }

            return results;
        }

        /**
         * Maps an event to query parameters. nsc is the page type; a joins area and item code with
         * a dot (area "top" and item "btn" give "top.btn"). m and u are fixed, and i is added only
         * for a non-empty docId.
         */
        private NameValuePairList params(Item item) {

            Event event = item.event;

            final NameValuePairList results = new NameValuePairList(5);

            results.add("nsc", event.pageType);
            results.add("a", event.areaCode + "." + event.itemCode);
            results.add("m", "0");
            results.add("u", "about:blank");

            if (StringUtils.isNotEmpty(event.docId)) {
                results.add("i", event.docId);
            }

            return results;
        }
    }

    //==============================================================================================
    // Active管理
    //==============================================================================================

    private static EventCollector getInstance() {
        // Every lookup refreshes the idle timestamp, so any public call keeps the collector and
        // its Worker alive for another thirty minutes.
        synchronized (lock) {
            timestamp = System.currentTimeMillis();

            if (singleton == null) {
                singleton = new EventCollector();
            }

            return singleton;
        }
    }

    private static boolean checkActive() {
        final boolean results;

        synchronized (lock) {
            // Example: with sending enabled and the last call 31 minutes ago, the difference
            // exceeds 1,800,000 ms and the result is false.
            if (AppConfig.isNstatSendable()
                && ((System.currentTimeMillis() - timestamp) < TIMEOUT)) {
                results = true;
            }
            else {
                results = false;
            }

            if (!results) {
                // Clearing the singleton here means the next getInstance builds a fresh collector
                // with its own queue, history and Worker.
                singleton = null;
            }
        }

        return results;
    }

    //==============================================================================================
    // インスタンスメソッド
    //==============================================================================================

    private void put(Session session, Event event) {
        // Null input is logged and ignored, so neither the queue nor the history gets an entry.
        if (session == null || event == null) {
            log.warn("EventCollector.put() : session or event are null.");
            return;
        }
        // Items are queued only while sending is enabled. When sending was disabled at
        // construction there is no Worker to drain the queue.
        if (AppConfig.isNstatSendable()) {
            itemQueue.add(new Item(session, event));
        }

        // 送信とは別に直近のイベント記録も行う
        record(event);

        if (AppConfig.isDebug()) {
            log.verbose("# EventCollector.put()\n " + session + "\n " + event);
            nStatLog.nstatRegistered(event);
        }
    }

    private void record(Event event) {
        synchronized (historyLock) {
            // 履歴数を超える場合、不要なものから削除する
            history.add(event);
            // Adding the eleventh event removes the first, leaving ten.
            if (10 < history.size()) {
                // リストの先頭は古いデータ
                history.poll();
            }
        }
    }

    //==============================================================================================
    // クラスメソッド(static)
    //==============================================================================================

    /**
     * イベント履歴を返す.
     *
     * @return イベント履歴
     */
    public static Queue<Event> getHistory() {
        // Goes through getInstance, so reading the history also counts as activity for the idle
        // limit.
        final EventCollector instance = getInstance();

        synchronized (instance.historyLock) {
            // LinkedList.clone returns a shallow copy. It is taken under historyLock so the caller
            // can iterate it while put keeps adding.
            return (Queue<Event>) instance.history.clone();
        }
    }

    /**
     * イベントを送信する.
     */
    public static void sendEvents() {
        // Sends on the calling thread, and workerLock keeps this from overlapping a pass of the
        // Worker thread. Nothing happens when sending was disabled at construction.
        final Worker worker = getInstance().worker;
        if (worker != null) {
            worker.send();
        }
    }

    //----------------------------------------------------------------------------------------------
    // 起動(appStart)
    //----------------------------------------------------------------------------------------------

    /**
     * アプリ起動時にコールする共通ロギングメソッド.
     * <p/>
     * インストールの確認を行い、必要に応じて初回起動または更新起動のイベントを記録する。
     * <p/>
     *
     * @param context {@link Context}
     * @param session {@link Session}
     * @param factory {@link EventFactory}
     */
    public static void appStart(Context context, Session session, EventFactory factory) {
        if (context == null || session == null || factory == null) {
            log.warn("EventCollector.appStart() : context or session or eventFactory are null.");
            return;
        }

        if (AppConfig.isDebug()) {
            nStatLog.verbose("EventCollector.appStart() : nstatSendable = " + AppConfig.isNstatSendable() + ", nstatPhase = " + AppConfig.getNstatPhase());
        }

        Context applicationContext = context.getApplicationContext();
        // Stored in a static field so the Worker's header building can read the saved NNB cookie
        // value. The application Context is kept rather than the caller's.
        getInstance().appContext = applicationContext;

        // The returned status picks which extra event, if any, is queued before launch.
        final NstatDB.AppStatus appStatus = NstatDB.getAppStatus(applicationContext, session);

        // 記録順番は(initialize または update -> launch)
        Event event;
        switch (appStatus) {
            case INITIALIZED:
                // 初回起動時...
                // 初回起動ログを記録する.
                event = factory.newEvent("bas", "initialize");
                EventCollector.getInstance().put(session, event);
                break;

            case UPDATED:
                // 更新起動の場合...
                // 更新起動ログを記録する.
                event = factory.newEvent("bas", "update");
                EventCollector.getInstance().put(session, event);
                break;

            default:
                // それ以外の場合...
                // 特に何もしない.
                break;
        }

        // 起動ログを記録
        event = factory.newEvent("bas", "launch");
        // The launch event is queued after any initialize or update event, so the queue and
        // history keep that order.
        EventCollector.getInstance().put(session, event);

        // LCSにも起動イベントを送る
        LCSSender.sendLCS(context, session, event);

    }

    /**
     * 起動イベントを記録する.
     *
     * @param session {@link Session}
     * @param event   {@link LaunchEvent}
     */
    @Deprecated
    public static void launch(Session session, LaunchEvent event) {
        // Records the given event as is, with no install check, unlike appStart.
        EventCollector.getInstance().put(session, event);
    }

    /**
     * 初期化イベントを記録する.
     *
     * @param session {@link Session}
     * @param event   {@link InitializeEvent}
     */
    @Deprecated
    public static void initialize(Session session, InitializeEvent event) {
        EventCollector.getInstance().put(session, event);
    }

    //----------------------------------------------------------------------------------------------
    // クリック(click)
    //----------------------------------------------------------------------------------------------

    /**
     * クリックイベントを記録する.
     *
     * @param session {@link Session}
     * @param event   {@link Event}
     */
    public static void click(Session session, Event event) {
        // Takes the same path as every other event: queued when sending is enabled and always
        // added to the history.
        EventCollector.getInstance().put(session, event);
    }
}
