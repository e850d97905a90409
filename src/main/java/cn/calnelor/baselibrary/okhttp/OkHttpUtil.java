/*
 * Sends POST requests through one shared OkHttpClient and delivers their results on the main
 * thread. post logs and enqueues a request, and its background callback posts messages to a
 * main-thread Handler. The first message carries the raw body and triggers the server code and
 * desc handling; the last carries the Gson-parsed object, a data error or a network error.
 * Requests are grouped by tag: cancle cancels a tag's calls and replaces a per-tag marker, so
 * messages already posted for that tag are ignored.
 */
package cn.calnelor.baselibrary.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import cn.calnelor.baselibrary.BaseUserInterface;
import cn.calnelor.baselibrary.Code;
import cn.calnelor.baselibrary.manager.UserManager;
import cn.calnelor.baselibrary.okhttp.callBack.OkHttpCallbackManager;
import cn.calnelor.baselibrary.okhttp.progress.ProgressListener;
import cn.calnelor.baselibrary.okhttp.progress.ProgressResponseBody;

import com.rennono.user.myapplication.LLog;
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;
import java.util.WeakHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpUtil {

    /**
     * 网络请求错误
     * 值和处理需要联动
     */
    public static final String REQUEST_NETWORK_ERROR_HINT = "网络出错，请稍候再试";

    /**
     * 数据解析错误（返回为空也属于这个）
     * 服务器数据异常
     * 值和处理需要联动
     */
    public static final String REQUEST_JSON_ERROR_HINT = "数据异常，请稍候再试";

    private static final String TAG = "OkHttpUtil";

    /**
     * A single client serves all calls, so cancle can find every call of a tag in its dispatcher.
     */
    private static final OkHttpClient okHttpClient;

    static {
        okHttpClient = new OkHttpClient.Builder()
                .build();
    }

    public static final Gson gson = new Gson();

    /**
     * A new object for a tag each time it is cancelled. A request's answers are dropped once its
     * tag's object is no longer the one it started with, so cancle reaches every request of a tag.
     */
    private static final Map<Object, Object> cancelled = new WeakHashMap<>();

    /**
     * 数据异常不提示，其余错误弹出提示
     */
    public static final void errorToast(String error, Context mContext) {
        //网络加载异常信息
        if (error.equals(REQUEST_JSON_ERROR_HINT)) {
            return;
        }
        Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();

    }

    /**
     * post请求
     */
    public static void post(Context context, Request request, ResultCallBack resultCallBack) {
        // Bad arguments are only logged, and the callback is never called.
        if (request == null || resultCallBack == null || context == null) {
            LLog.Companion.d(TAG, "post请求传参异常");
            return;
        }
        // Form bodies are logged as a query string; for example, fields a=1 and b=2 give
        // url?&a=1&b=2.
        if (request.body() != null && request.body() instanceof FormBody) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(request.url());
            FormBody body = (FormBody) request.body();
            for (int i = 0; i < body.size(); i++) {
                if (i == 0) {
                    stringBuilder.append("?");
                }
                stringBuilder.append("&" + body.encodedName(i) + "=" + body.encodedValue(i));
            }
            LLog.Companion.d(TAG, request.tag().getClass().getCanonicalName() + "<--" + stringBuilder.toString());
        } else {
            LLog.Companion.d(TAG, request.tag().getClass().getCanonicalName() + "<--" + request.url());
        }
        // The marker is captured before enqueueing. A later cancle(tag) puts a new object in the
        // map, so handleMessage sees a mismatch and drops the message; with no cancel, both reads
        // are null and messages pass through.
        final Object cancelledBefore = cancelled.get(request.tag());
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {

                super.handleMessage(msg);
                if (cancelledBefore != cancelled.get(request.tag())) {
                    return;
                }
                // onResponse sends 1002 and then 1001 or 1005, while onFailure sends 1004; each
                // final case clears this handler's queue.
                switch (msg.what) {
                    case 1001: // 解析成功
                        resultCallBack.success(msg.obj);
                        removeCallbacksAndMessages(null);
                        break;
                    case 1005: // 数据异常
                        resultCallBack.error(REQUEST_JSON_ERROR_HINT);
                        // A data error is both passed to the callback and toasted here.
                        Toast.makeText(context, REQUEST_JSON_ERROR_HINT, Toast.LENGTH_SHORT).show();
                        removeCallbacksAndMessages(null);
                        break;
                    case 1004: // 网络出错
                        resultCallBack.error(REQUEST_NETWORK_ERROR_HINT);
                        removeCallbacksAndMessages(null);
                        break;
                    case 1002: // 原始返回数据
                        // The raw body arrives on the same handler before the parse result, so the
                        // login and desc handling runs first.
                        initToDealWith(request.tag(), (String) msg.obj, context);
                        break;
                }

            }
        };
        // The tag keeps this handler so that cancle(tag) can find it and clear its pending
        // messages.
        if (request.tag() != null && request.tag() instanceof OkHttpCallbackManager) {
            ((OkHttpCallbackManager) request.tag()).setHandler(handler);
        }
        okHttpClient.newCall(request).enqueue(new Callback() {
            // One Message carries the final outcome; it is filled in on the background thread and
            // sent once per call.
            Message msg = Message.obtain();

            @Override
            public void onFailure(Call call, IOException e) {
                // A cancelled call delivers nothing to the callback.
                if (call.isCanceled()) {
                    //请求已取消，清除待处理的消息
                    handler.removeCallbacksAndMessages(null);
                } else {
                    msg.what = 1004;
                    handler.sendMessage(msg);

                    LLog.Companion.d(TAG, "--> error" + e.getMessage());

                }

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (call.isCanceled()) {
                    //请求已取消，清除待处理的消息
                    handler.removeCallbacksAndMessages(null);
                    response.close();
                } else {
                    String json;
                    try {
                        json = response.body().string();
                    } catch (IOException e) {
                        // A body cut off mid-stream is a network error; string() has closed it.
                        onFailure(call, e);
                        return;
                    }

                    LLog.Companion.d(TAG, "-->" + json);

                    // An empty body skips the raw message and counts as a data error.
                    if (!TextUtils.isEmpty(json)) {
                        Message message = Message.obtain();
                        message.what = 1002;
                        message.obj = json;
                        handler.sendMessage(message);
                        try {
                            // Parsing against the callback's template type happens on the
                            // background thread, so the main thread only hands over the object.
                            Object o = gson.fromJson(json, resultCallBack.getTemplateType());
                            msg.what = 1001;
                            msg.obj = o;
                        } catch (JsonSyntaxException jse) {
                            msg.what = 1005;
                            jse.printStackTrace();
                        }
                    } else {
                        msg.what = 1005;
                    }
                    handler.sendMessage(msg);
                    response.close();
                }

            }
        });
    }

    /**
     * Runs on the main thread for each non-empty body, before the parsed result is delivered. A
     * body that is not a JSON object, or that lacks desc or code, throws a JSONException, which is
     * only printed.
     */
    private static final void initToDealWith(Object tag, String json, Context context) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            //对于返回值的处理
            BaseUserInterface baseUserInterface = null;
            // Login prompts and toasts happen only when the request's context implements
            // BaseUserInterface.
            if (context instanceof BaseUserInterface) {
                baseUserInterface = (BaseUserInterface) context;
            }
            String desc = jsonObject.getString("desc");
            int code = jsonObject.getInt("code");
            // When not logged in, the user is always logged off. Login is skipped only when the
            // tag is an OkHttpCallbackManager whose class name is on the list.
            if (code == Code.NOT_LOGGED_IN.getCode()) {
                //需要知道是哪里来的
                UserManager.Companion.getInstance().logOff();
                if (baseUserInterface != null) {
                    //添加黑名单
                    ArrayList<String> blackList = new ArrayList<>();
                    blackList.add("com.rennono.user.activity.MainActivity");
                    blackList.add("com.rennono.user.fragment.main.HomeFragment");
                    if (tag == null || !(tag instanceof OkHttpCallbackManager) || !blackList.contains(tag.getClass().getCanonicalName())) {
                        baseUserInterface.login();
                    }
                }
            }
            if (baseUserInterface != null) {
                // These two desc values are not toasted; any other desc is toasted whatever the
                // code.
                if (desc.equals("操作成功") || desc.equals("未登录")) {
                    return;
                }
                baseUserInterface.toast(desc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the tag holds no handler, and cancle then skips clearing messages.
     */
    private static Handler findHandler(Object tag) {
        if (tag != null && tag instanceof OkHttpCallbackManager) {
            Handler handler1 = ((OkHttpCallbackManager) tag).getHandler();
            if (handler1 != null) {
                return handler1;
            }
        }
        return null;
    }

    public static void cancle(Object tag) {
        cancle(okHttpClient, tag, findHandler(tag));

    }

    public static void cancle(OkHttpClient okHttpClient, Object tag, Handler handler) {
        // A fresh marker makes every in-flight request of this tag drop its answers, even if its
        // call has already finished. This happens before the null-client check.
        cancelled.put(tag, new Object());
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            LLog.Companion.d(TAG, tag + "==>" + tag.getClass().getCanonicalName());
        }
        if (okHttpClient == null) return;
        Dispatcher dispatcher = okHttpClient.dispatcher();
        // Both waiting and running calls are scanned, because a tag's calls may be in either list.
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
            LLog.Companion.d(TAG, call.request().tag() + "====dispatcher.queuedCalls()" + call.request().tag().getClass().getCanonicalName());
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
            LLog.Companion.d(TAG, call.request().tag() + "====dispatcher.runningCalls()" + call.request().tag().getClass().getCanonicalName());
        }
    }

    public static OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    /**
     * addProgressResponseListener builds a new client from the shared one, with an interceptor
     * that wraps each response body in a ProgressResponseBody for the listener. The new client
     * shares the shared client's dispatcher, so cancle also finds its calls.
     */
    public static class Upload {
        /**
         * 添加一个响应进度监听器
         */
        public OkHttpClient addProgressResponseListener(final ProgressListener progressListener) {
            Interceptor interceptor = new Interceptor() {
                @Override
                public Response intercept(Interceptor.Chain chain) throws IOException {
                    Request request = chain.request();
                    Response response = chain.proceed(request);
                    return response.newBuilder()
                            .body(new ProgressResponseBody(response.body(), progressListener))
                            .build();
                }
            };
            return okHttpClient.newBuilder().addInterceptor(interceptor).build();
        }
    }

}
