/*
 * Plain stand-in for the zxing scanner library's CaptureFragment (com.uuzuche.lib_zxing), which
 * the registry does not serve. The camera is a device and is not rebuilt: this shows the layout
 * it is given, reports that the camera started, and delivers no frames to the analyze callback.
 */
package com.uuzuche.lib_zxing.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CaptureFragment extends Fragment {

    public interface CameraInitCallBack {
        /**
         * e is null when the camera started.
         */
        void callBack(Exception e);
    }

    private CodeUtils.AnalyzeCallback analyzeCallback;
    private CameraInitCallBack cameraInitCallBack;

    public void setAnalyzeCallback(CodeUtils.AnalyzeCallback analyzeCallback) {
        this.analyzeCallback = analyzeCallback;
    }

    public void setCameraInitCallBack(CameraInitCallBack cameraInitCallBack) {
        this.cameraInitCallBack = cameraInitCallBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt(CodeUtils.LAYOUT_ID), container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraInitCallBack != null) {
            cameraInitCallBack.callBack(null);
        }
    }
}
