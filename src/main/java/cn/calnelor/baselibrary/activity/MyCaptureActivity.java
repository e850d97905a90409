/*
 * Shows a QR-code scanner screen that hands the decoded text back to its caller, read either from
 * the live camera or from an image picked in the gallery. onCreate puts a scanning fragment in the
 * container and wires up the back, light and pick-photo buttons. The pick path asks for storage
 * access, opens the picker, and onActivityResult feeds the chosen image to the same
 * analyzeCallback the camera uses. A success closes the screen with RESULT_OK, while a failure
 * only shows a hint and leaves the scanner open.
 */
package cn.calnelor.baselibrary.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import cn.calnelor.baselibrary.R;
import cn.calnelor.baselibrary.permission.Permission;
import cn.calnelor.baselibrary.permission.RequestPermissonListener;
import cn.calnelor.baselibrary.util.ImageUtil;

import com.rennono.user.myapplication.BaseActivity;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 扫描二维码的页面
 */
public class MyCaptureActivity extends BaseActivity {

    /**
     * Whether this screen turned the light on; each new screen starts with the light off.
     */
    public boolean isOpen;

    /**
     * Request code for the gallery pick; onActivityResult decodes only results that carry it.
     */
    public static final int REQUEST_IMAGE = 1001;
    /**
     * Request code handed to the permission helper for the storage prompt.
     */
    public static final int REQUEST_STORAGE_PERMISSION = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_capture);

        findViewById(R.id.backFL).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        CaptureFragment captureFragment = new CaptureFragment();
        // Passes R.layout.my_camera as the layout argument of the scanning fragment.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera);
        // Camera decodes and gallery decodes both land in this one callback, so either path ends
        // the screen the same way.
        captureFragment.setAnalyzeCallback(analyzeCallback);

        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();

        // commit() only schedules the transaction, so this callback is set before the fragment's
        // views are created.
        captureFragment.setCameraInitCallBack(new CaptureFragment.CameraInitCallBack() {

            @Override
            public void callBack(Exception e) {

                // A non-null exception means the camera failed to start, and the screen closes
                // instead of showing an empty preview.
                if (e != null) {
                    finish();
                    Log.e("TAG", "callBack: ", e);
                }

            }
        });

        findViewById(R.id.lightTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The light is toggled from this screen's own flag, so a first press turns it on
                // and a second press turns it off.
                if (!isOpen) {
                    CodeUtils.isLightEnable(true);
                    isOpen = true;
                } else {
                    CodeUtils.isLightEnable(false);
                    isOpen = false;
                }
            }
        });

        findViewById(R.id.selectPhotoTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storage access goes through the activity's permission helper; because refuse()
                // is empty, a denial just leaves the scanner showing.
                doWithPermission(new RequestPermissonListener() {

                    @Nullable
                    @Override
                    public Activity getActivity() {
                        return MyCaptureActivity.this;
                    }

                    @NotNull
                    @Override
                    public Permission getPermission() {
                        return Permission.STORAGE;
                    }

                    @Override
                    public void success() {
                        //打开相册
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_PICK);
                        intent.setType("image/*");
                        startActivityForResult(intent, REQUEST_IMAGE);
                    }

                    @Override
                    public int getRequestCode() {
                        return REQUEST_STORAGE_PERMISSION;
                    }

                    @NotNull
                    @Override
                    public String getWhyRequestPermission() {
                        // Reason text passed to the permission helper together with the storage
                        // request.
                        return "识别照片中的二维码";
                    }

                    @Override
                    public void refuse() {

                    }
                });
            }
        });


    }

    /**
     * This callback is shared by the camera fragment and the gallery path in onActivityResult.
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            // The caller receives result_type 1 plus the decoded text under result_string.
            bundle.putInt("result_type", 1);
            bundle.putString("result_string", result);
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
            finish();
        }

        @Override
        public void onAnalyzeFailed() {
            // A failed decode only shows a hint, and the screen stays open for another try.
            toast(getString(R.string.hint_not_found_qr_code));
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pick with no data, such as a cancelled one, is skipped; resultCode is not checked.
        if (requestCode == REQUEST_IMAGE && data != null) { // 扫描图片中二维码
            Uri uri = data.getData();
            // An image that can't be resolved or decoded is reported as a failed decode.
            try {
                // The content Uri is first resolved to a file path, because analyzeBitmap is given
                // a path string.
                CodeUtils.analyzeBitmap(ImageUtil.getImageAbsolutePath(this, uri), analyzeCallback);
            } catch (Exception e) {
                e.printStackTrace();
                analyzeCallback.onAnalyzeFailed();
            }

        }
    }
}
