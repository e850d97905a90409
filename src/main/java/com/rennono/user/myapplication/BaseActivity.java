/*
 * Ties several services to the screen's lifecycle. onCreate registers the activity with
 * UserManager as a login listener and builds a fling detector. onDestroy unregisters it, closes
 * the loading dialog and passes itself to cancel, in that order and before the platform teardown.
 * While canScrollFinish is true, every touch goes to the detector first. Permission requests are
 * queued in permissionList and handed, together with Android's answer, to
 * OnRequestPermissionsResultHelper.
 */
package com.rennono.user.myapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Toast;

import cn.calnelor.baselibrary.BaseUserInterface;
import cn.calnelor.baselibrary.LoadingDialogHelper;
import cn.calnelor.baselibrary.manager.LoginListener;
import cn.calnelor.baselibrary.manager.UserManager;
import cn.calnelor.baselibrary.okhttp.OkHttpUtil;
import cn.calnelor.baselibrary.okhttp.callBack.OkHttpCallbackManager;
import cn.calnelor.baselibrary.permission.OnRequestPermissionsResultHelper;
import cn.calnelor.baselibrary.permission.RequestPermissonListener;
import cn.calnelor.baselibrary.util.DensityUtils;

import java.util.ArrayList;

/**
 * The screen under every other: toasts, the loading dialog, the request tag whose requests are
 * cancelled when the screen goes, login events while it lives, permission requests, and
 * swipe-to-finish.
 */
public class BaseActivity extends AppCompatActivity implements BaseUserInterface, LoadingDialogHelper,
        OkHttpCallbackManager, LoginListener {

    /**
     * While true, a rightward swipe finishes the screen.
     */
    protected boolean canScrollFinish = true;

    /**
     * Only stored and returned here, as the callback manager interface requires.
     */
    private Handler handler;
    /**
     * Starts as the activity itself, and setMContext can replace it.
     */
    private Context mContext;
    /**
     * Created on first use by loadingDialog(), so a screen that never shows it never creates one.
     */
    private ProgressDialog loadingDialog;
    private GestureDetector gestureDetector;
    /**
     * Listeners waiting for a permission answer: doWithPermission adds them, and each result hands
     * the whole list to the helper.
     */
    private final ArrayList<RequestPermissonListener> permissionList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Paired with the removal in onDestroy, so UserManager does not keep a destroyed screen as
        // a listener.
        UserManager.Companion.getInstance().addLoginListener(this);
        // 100dp in pixels, for example 300 px at density 3; a horizontal move this long or shorter
        // never finishes the screen.
        final int minDistance = DensityUtils.dp2px(this, 100);
        gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // GestureDetector may pass a null start event, and no distance can be measured
                // without it.
                if (e1 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                // Needs a rightward move of more than minDistance with vertical drift under half
                // of it. For example, dx 400 with dy 150 finishes the screen, while dy 250 does
                // not.
                if (dx > minDistance && Math.abs(e2.getY() - e1.getY()) < dx / 2) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector reports an event as handled only when onFling returns true, so every other
        // event still reaches the views.
        if (canScrollFinish && gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        UserManager.Companion.getInstance().removeLoginListener(this);
        // A dialog still showing when its activity is destroyed would leak its window.
        dismissLoadingDialog();
        // The activity itself is the object handed to OkHttpUtil.cancle.
        cancel(this);
        super.onDestroy();
    }

    public boolean isCanScrollFinish() {
        return canScrollFinish;
    }

    /**
     * Setting it to false sends every touch straight to the views, with no swipe check.
     */
    public void setCanScrollFinish(boolean canScrollFinish) {
        this.canScrollFinish = canScrollFinish;
    }

    /**
     * Screens of the app open their login screen (AppBaseActivity).
     */
    @Override
    public void login() {
    }

    /**
     * Empty here; screens that reload their data override it, as DataStatisticsActivity does.
     */
    @Override
    public void refresh() {
    }

    @Override
    public void toast(String string) {
        // A null message is dropped instead of being shown.
        if (string != null) {
            Toast.makeText(this, string, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showLoadingDialog(boolean isCancellable) {
        // Calling loadingDialog() first guarantees the field is set before the next line uses it.
        loadingDialog().setCancelable(isCancellable);
        loadingDialog.show();
    }

    @Override
    public void setDescriptionStr(@NonNull String descriptionStr) {
        // Can run before the dialog is shown; it creates the dialog so the message is in place
        // when show() comes.
        loadingDialog().setMessage(descriptionStr);
    }

    private ProgressDialog loadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        return loadingDialog;
    }

    @Override
    public void dismissLoadingDialog() {
        // Does nothing when the dialog was never created or is already hidden, so onDestroy can
        // call it in every case.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Context getMContext() {
        return mContext;
    }

    @Override
    public void setMContext(Context context) {
        mContext = context;
    }

    @Override
    public void cancel(@NonNull Object any) {
        OkHttpUtil.cancle(any);
    }

    /**
     * Empty so that subclasses override only the login events they care about.
     */
    @Override
    public void loginSuccess() {
    }

    @Override
    public void logoff() {
    }

    /**
     * Runs the listener's success at once when every permission is granted; otherwise asks Android
     * and answers the listener from onRequestPermissionsResult.
     */
    public void doWithPermission(RequestPermissonListener requestPermissonListener) {
        // Each permission of the group is checked in turn, and the first missing one triggers a
        // request for the whole group.
        String[] permissions = requestPermissonListener.getPermission().getPermissions();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // Queued before the request so the listener is already in the list when the answer
                // arrives.
                permissionList.add(requestPermissonListener);
                // The listener's request code is what the later answer carries back.
                ActivityCompat.requestPermissions(this, permissions, requestPermissonListener.getRequestCode());
                return;
            }
        }
        // Reached only when no permission is missing, so a group with no permissions succeeds at
        // once.
        requestPermissonListener.success();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The queued listeners and Android's raw answer go to the helper together.
        OnRequestPermissionsResultHelper.Companion.with(permissionList)
                .onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
