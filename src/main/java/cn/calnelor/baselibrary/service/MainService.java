/*
 * Runs file downloads inside a started service. Callers use the static downLoad helper, which
 * packs the URL, file name, icon and PendingIntents into a DOWNLOAD intent and starts the service,
 * in the foreground on Android O and later. onStartCommand unpacks that intent, shows a
 * notification keyed by startId, and passes the work to downloadFile together with a listener that
 * throttles progress updates. downloadFile lazily builds one shared OkHttpClient whose network
 * interceptor wraps each response body in a ProgressResponseBody fed by the listener tagged on
 * that request. It then runs the call on a cached thread pool, with a semaphore allowing eight
 * downloads at once, and a counter of outstanding downloads stops the service once the last one
 * ends.
 */
package cn.calnelor.baselibrary.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.calnelor.baselibrary.R;
import cn.calnelor.baselibrary.manager.FileManager;
import cn.calnelor.baselibrary.manager.UpdateManager;
import cn.calnelor.baselibrary.manager.UserManager;
import cn.calnelor.baselibrary.okhttp.OkHttpUtil;
import cn.calnelor.baselibrary.okhttp.progress.ProgressListener;
import cn.calnelor.baselibrary.okhttp.progress.ProgressResponseBody;
import cn.calnelor.baselibrary.util.AppInstall;

import com.rennono.user.myapplication.LLog;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainService extends Service {


    private static final String TAG = "MainService";
    /**
     * Action that onStartCommand switches on; only intents carrying it start a download, and any
     * other action falls through to the default branch.
     */
    public final static String DOWNLOAD = "DOWNLOAD";

    /**
     * Scale of the notification progress bar, so progress is shown as a whole percentage from 0 to
     * 100.
     */
    public final static int MAX_PROGRESS = 100;
    /**
     * Extra keys that downLoad writes and onStartCommand reads back; both sides must use the same
     * constants.
     */
    public final static String EXTRA_KEY_IS_UPDATE = "EXTRA_KEY_IS_UPDATE";
    public final static String EXTRA_KEY_ICON = "EXTRA_KEY_ICON";
    public final static String EXTRA_KEY_URL = "EXTRA_KEY_URL";
    public final static String EXTRA_KEY_FILENAME = "EXTRA_KEY_FILENAME";

    public final static String EXTRA_KEY_START_PENDINGINTENT = "EXTRA_KEY_START_PENDINGINTENT";
    public final static String EXTRA_KEY_SUCCESS_PENDINGINTENT = "EXTRA_KEY_SUCCESS_PENDINGINTENT";
    public final static String EXTRA_KEY_ERROR_PENDINGINTENT = "EXTRA_KEY_ERROR_PENDINGINTENT";

    /**
     * Channel for the foreground-service notification posted in onCreate; per-download
     * notifications use the separate channel id below, under the same channel name.
     */
    public final static String MAIN_NOTIFICATION_CHANNEL_ID = "11";
    public final static String DOWN_LOAD_NOTIFICATION_CHANNEL_ID = "12";
    public final static String DOWN_LOAD_NOTIFICATION_CHANNEL_NAME = "downloadChannel";

    /**
     * Created on the first DOWNLOAD command and reused for every later one, so its content text
     * comes from the first download's URL.
     */
    private ProgressNotificationHelper progressNotificationHelper;
    /**
     * Built once by downloadFile and shared by all downloads; onDestroy passes it to
     * OkHttpUtil.cancle.
     */
    private OkHttpClient client = null;
    private ExecutorService executorService;
    /**
     * Allows at most eight network downloads at the same time; further tasks block on a pool
     * thread until a permit is released.
     */
    private Semaphore semaphore;
    /**
     * Number of downloads submitted but not yet finished; it is incremented before submission and
     * decremented at the end of each task, so zero means no work is left.
     */
    private final AtomicInteger currentNum = new AtomicInteger();


    @Override
    public void onCreate() {
        super.onCreate();
        // On O and later a service started through startForegroundService must call
        // startForeground, so the channel and notification are set up here, before any command
        // arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(MAIN_NOTIFICATION_CHANNEL_ID, DOWN_LOAD_NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(false);
            channel.setSound(null, null);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            Notification.Builder builder = new Notification.Builder(this, MAIN_NOTIFICATION_CHANNEL_ID);
            builder.setSmallIcon(R.drawable.no_banner);
            builder.setTicker(getString(R.string.main_server_notify_tiker));
            builder.setContentTitle(getString(R.string.main_server_notify_content_title));
            builder.setContentText(getString(R.string.main_server_notify_content_text));
            this.startForeground(1, builder.build());
        }
        // The cached pool creates threads on demand, so the semaphore, not the pool, limits how
        // many downloads run at once.
        executorService = Executors.newCachedThreadPool();
        semaphore = new Semaphore(8);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: binding returns no interface.
        return null;
    }


    /**
     * 下载文件之前的封装
     *
     * @param context
     * @param isUpdate                是否是更新
     * @param icon                    图标
     * @param url                     下载URL
     * @param fileName                文件名(为空时使用当前时间戳)
     * @param startDownloadPendingnew 开始下载时候的PendingIntent
     * @param successPendingnew       下载成功后选中通知的PendingIntent
     * @param errorPendingnew         下载错误后的PendingIntent
     *                                如果不传信息则不会跳转
     */
    public static final void downLoad(Context context, boolean isUpdate, int icon, String url, String fileName,
                                      PendingIntent startDownloadPendingnew, PendingIntent successPendingnew,
                                      PendingIntent errorPendingnew) {
        // A null or empty URL returns without starting the service, so no notification appears.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Only null is replaced, by the current time in milliseconds as a decimal string; an empty
        // name is passed through unchanged.
        if (fileName == null) fileName = "" + System.currentTimeMillis();
        Intent intent = new Intent(context, MainService.class);
        intent.setAction(DOWNLOAD);
        intent.putExtra(EXTRA_KEY_IS_UPDATE, isUpdate);
        intent.putExtra(EXTRA_KEY_ICON, icon);
        intent.putExtra(EXTRA_KEY_URL, url);
        intent.putExtra(EXTRA_KEY_FILENAME, fileName);
        intent.putExtra(EXTRA_KEY_START_PENDINGINTENT, startDownloadPendingnew);
        intent.putExtra(EXTRA_KEY_SUCCESS_PENDINGINTENT, successPendingnew);
        intent.putExtra(EXTRA_KEY_ERROR_PENDINGINTENT, errorPendingnew);
        // Matches the check in onCreate: O and later require startForegroundService, whose
        // foreground obligation onCreate fulfils.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }


    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // A restart after the system killed the service brings no intent and no download.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        switch (intent.getAction()) {
            case DOWNLOAD:
                LLog.Companion.d(TAG, intent.getAction() + " " + startId);
                boolean isUpdate = intent.getBooleanExtra(EXTRA_KEY_IS_UPDATE, false);
                // A missing icon extra falls back to the platform chat icon.
                int icon = intent.getIntExtra(EXTRA_KEY_ICON, android.R.drawable.stat_notify_chat);
                String downloadUrl = intent.getStringExtra(EXTRA_KEY_URL);
                String fileName = intent.getStringExtra(EXTRA_KEY_FILENAME);
                PendingIntent startPendingintent = intent.getParcelableExtra(EXTRA_KEY_START_PENDINGINTENT);
                PendingIntent successPendingintent = intent.getParcelableExtra(EXTRA_KEY_SUCCESS_PENDINGINTENT);
                PendingIntent errorPendingintent = intent.getParcelableExtra(EXTRA_KEY_ERROR_PENDINGINTENT);
                if (progressNotificationHelper == null) {
                    progressNotificationHelper = new ProgressNotificationHelper(this, downloadUrl, icon, MAX_PROGRESS);
                }
                // startId is this download's notification id, and the later progress, success and
                // error calls are all keyed by it.
                progressNotificationHelper.showNotification(startId, startPendingintent);
                downloadFile(startId, downloadUrl, fileName, isUpdate, new ProgressListener() {
                    // Throttle state belongs to each listener instance, so every download is
                    // throttled on its own.
                    int lastIndex = 0;
                    long lastTime = System.currentTimeMillis();

                    @Override
                    public void update(long sendByte, long length, boolean done) {
                        // Completion bypasses the throttle, so the success state is always posted.
                        if (done) {
                            progressNotificationHelper.successProgress(startId, successPendingintent);
                        } else {
                            // Non-final updates less than 2000 ms after the last accepted one are
                            // dropped: with lastTime at 10000, an update at 11500 is ignored, and
                            // one at 12000 is shown and moves lastTime to 12000. Because lastTime
                            // starts when the listener is created, the first bar appears after two
                            // seconds.
                            long current = System.currentTimeMillis();
                            if (current < lastTime + 2000) {
                                return;
                            } else {
                                lastTime = current;
                            }
                            // The multiplication happens in long before dividing, so partial
                            // progress is not truncated to zero: 3,500,000 of 10,000,000 bytes
                            // gives 350,000,000 / 10,000,000 = 35.
                            int index = (int) ((sendByte * MAX_PROGRESS) / length);
                            // The notification is reposted only when the whole percentage has
                            // changed.
                            if (lastIndex != index) {
                                progressNotificationHelper.updateProgress(startId, index);
                                lastIndex = index;
                            }
                        }
                    }
                }, errorPendingintent);
                break;
            default:
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LLog.Companion.d(TAG, "onDestroy()");
        // Each request is tagged with this service, which is the tag passed here.
        OkHttpUtil.cancle(client, this, null);
        if (executorService != null) {
            // shutdown accepts no new tasks and lets running downloads finish.
            executorService.shutdown();
        }
        // Removes the foreground notification posted in onCreate.
        this.stopForeground(true);
    }

    public void downloadFile(int startId, String url, final String fileName, final boolean isUpdate, final ProgressListener progressListener, final PendingIntent errorPendingintent) {
        // The interceptor wraps every response body, so reading the stream in saveFile is what
        // drives the progress listener.
        if (client == null) {
            client = OkHttpUtil.getOkHttpClient().newBuilder().addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    // The request carries the listener under the ProgressListener class key, set
                    // by tag(Class, Object) below, and the interceptor reads it from there.
                    Response originalResponse = chain.proceed(chain.request());
                    return originalResponse.newBuilder()
                            .body(new ProgressResponseBody(originalResponse.body(), chain.request().tag(ProgressListener.class)))
                            .build();
                }
            }).build();
        }
        // The client is shared, so each request carries its own download's progress listener.
        final Request request = new Request.Builder().tag(MainService.this).tag(ProgressListener.class, progressListener).url(url).get().addHeader("token", UserManager.Companion.getInstance().getToken()).build();
        /**
         * 连接网络要放在子线程里面，告诉主线程不要等它，没下载完继续往下走
         */
        currentNum.incrementAndGet();
        // Network and file I/O run on a pool thread, off the thread that calls onStartCommand.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks until one of the eight permits is free.
                    semaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Try-with-resources closes the response on success and on failure. A non-2xx
                // status is turned into an IOException, so it takes the error-notification path.
                try (Response response = client.newCall(request).execute()) {
                    if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                    // The file is written to the app's external Downloads directory under
                    // fileName, the same path the install step rebuilds below.
                    FileManager.Companion.getInstance().saveFile(MainService.this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName, response.body().byteStream());
                    LLog.Companion.d(TAG, MainService.this.getFilesDir().toString());
                    // For updates the saved file is installed at once. The updating flag is
                    // cleared whether the install succeeds or throws, and a failed install also
                    // marks the notification as failed.
                    if (isUpdate) {
                        try {
                            AppInstall appInstall = new AppInstall(MainService.this, new File(MainService.this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName).getAbsolutePath());
                            appInstall.installApk();
                            UpdateManager.Companion.getInstance().setUpdating(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                            UpdateManager.Companion.getInstance().setUpdating(false);
                            progressNotificationHelper.errorProgress(startId, errorPendingintent);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    progressNotificationHelper.errorProgress(startId, errorPendingintent);
                }
                // Reached after both the success and the error paths, so every task gives back its
                // permit and decrements the counter.
                semaphore.release();
                // Only the task that brings the counter to zero waits 2000 ms and then calls
                // stopSelf, which ends in onDestroy.
                if (currentNum.decrementAndGet() == 0) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    MainService.this.stopSelf();
                }
            }
        });
    }
}
