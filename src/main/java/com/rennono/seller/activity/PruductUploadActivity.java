/*
 * Seller screen for adding a product: the seller picks a category, fills in the form fields,
 * chooses a date range and up to two photos, then submits. The add tile in the photo grid opens
 * the TakePhoto multi-picker, and takeSuccess feeds the compressed image paths into the photo
 * adapter. Submit runs uplod, which uploads the files in list; the image string it returns then
 * goes to post, which validates the form and sends the product request. startTime and endTime are
 * shared by both date pickers and by post. TakePhoto needs its lifecycle and permission callbacks
 * forwarded from this activity.
 */
package com.rennono.seller.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.calnelor.baselibrary.Code;
import cn.calnelor.baselibrary.adapter.SelectPhotoRecyclerViewAdapter;
import cn.calnelor.baselibrary.manager.UserManager;
import cn.calnelor.baselibrary.okhttp.OkHttpUtil;
import cn.calnelor.baselibrary.okhttp.upload.UploadHelper;
import cn.calnelor.baselibrary.okhttp.upload.UploadListener;
import cn.calnelor.baselibrary.util.AndroidBug5497Workaround;
import cn.calnelor.baselibrary.util.Common;
import cn.calnelor.baselibrary.util.RegexUtils;
import cn.calnelor.baselibrary.util.TimeUtils;

import com.rennono.seller.R;
import com.rennono.seller.UrlConst;
import com.rennono.seller.adapter.SpinnerCategoryAdapter;
import com.rennono.seller.bean.Base;
import com.rennono.seller.bean.CategoryList;
import com.rennono.seller.progressactivity.ProgressFrameLayout;
import com.rennono.user.myapplication.AppBaseActivity;
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack;
import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.LubanOptions;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.model.TakePhotoOptions;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import okhttp3.FormBody;
import okhttp3.Request;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Implements the TakePhoto result and permission-invoke listeners, the spinner selection listener
 * and a single click handler that dispatches on view id.
 */
public class PruductUploadActivity extends AppBaseActivity implements TakePhoto.TakeResultListener, InvokeListener, AdapterView.OnItemSelectedListener, View.OnClickListener {

    private static final String TAG = "PruductUploadActivity";

    /**
     * Created lazily by getTakePhoto, so every lifecycle forward goes to the same instance.
     */
    protected TakePhoto takePhoto;

    /**
     * Held only while a permission check answers WAIT, so that onRequestPermissionsResult can
     * resume that call.
     */
    protected InvokeParam invokeParam;

    private Spinner productTypeS;
    private EditText productNameET;
    private EditText productPriceET;
    private EditText cooperationPriceET;
    private TextView startTimeTV;
    private TextView endTimeTV;
    private EditText productDescriptionET;
    private RecyclerView rv;
    private SelectPhotoRecyclerViewAdapter adapter;

    /**
     * Photo cap: the picker requests maxSelect minus the current list size, so with one photo
     * already chosen it asks for one more.
     */
    private final int maxSelect =2;

    private UploadHelper uploadHelper;

    /**
     * Local paths of the chosen photos; the same list is handed to the photo adapter and is read
     * by uplod when submitting.
     */
    private ArrayList<String> list=new ArrayList<>();
    /**
     * Category set by the spinner; while it is null, post returns without any message.
     */
    CategoryList.DataBean bean;

    private ProgressFrameLayout progressL;

    private com.rennono.seller.delegate.CategoryList categoryListDelegate;

    /**
     * Defaults to the current moment, while endTime defaults to the value TimeUtils.getNowEndTime
     * returns.
     */
    private long startTime=System.currentTimeMillis();
    private long endTime=TimeUtils.getNowEndTime().getTime();

    /**
     * Turns each path into a File and uploads them as seller product images, showing a dialog that
     * cannot be cancelled meanwhile. Only on success does it go on to post with the returned image
     * string; an empty list stops here with a toast.
     */
    private void uplod(){
        if(!list.isEmpty()) {
            ArrayList<File> files = new ArrayList<>();
            for (String path : list) {
                files.add(new File(path));
            }
            showLoadingDialog(false);
            uploadHelper = new UploadHelper(this, files, UploadHelper.Type.SELLER_PRODUCT, new UploadListener() {
                @Override
                public void success(@NotNull String imgs) {
                    dismissLoadingDialog();
                    post(imgs);
                }

                @Override
                public void error(@NotNull String error) {
                    dismissLoadingDialog();
                    toast(error);
                }
            });
            // Kept in a field so onDestroy can destroy an upload that is still running.
            uploadHelper.uplod();
        }else {
            toast(getString(R.string.please_select_photo));
        }
    }

    @Override
    protected void onDestroy() {
        if(uploadHelper!=null){
            uploadHelper.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.startTimeTV:{
                // Start date: the DatePicker month is zero-based, hence month+1. Parsing
                // "yyyy-MM-dd" gives midnight of the picked day.
                DatePickerDialog datePickerDialog=new DatePickerDialog(this, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        String timeStr=year+"-"+(month+1)+"-"+dayOfMonth;

                        try {
                            startTime=new SimpleDateFormat("yyyy-MM-dd").parse(timeStr).getTime();
                            // Keeps the range ordered: with the end at 5 March 23:59:59, picking
                            // 10 March gives a start of 10 March 00:00 and moves the end to 10
                            // March 23:59:59, with its label updated too.
                            if(startTime>endTime){
                                try {
                                    endTime=new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").parse(timeStr+" 23-59-59").getTime();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                endTimeTV.setText(year+"年"+(month+1)+"月"+dayOfMonth+"日");
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        startTimeTV.setText(year+"年"+(month+1)+"月"+dayOfMonth+"日");
                    }
                },0,0,0);
                // Days before today cannot be picked as a start date.
                datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis());
                datePickerDialog.show();
                break;
            }
            case R.id.endTimeTV:{
                DatePickerDialog datePickerDialog=new DatePickerDialog(this, R.style.MyDatePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        String timeStr=year+"-"+(month+1)+"-"+dayOfMonth;
                        try {
                            // An end date always covers the whole chosen day, up to 23:59:59.
                            endTime=new SimpleDateFormat("yyyy-MM-dd HH-mm-ss").parse(timeStr+" 23-59-59").getTime();
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        endTimeTV.setText(year+"年"+(month+1)+"月"+dayOfMonth+"日");
                    }
                },0,0,0);
                // The earliest selectable end date is the current start day, so this picker cannot
                // produce an end before the start.
                datePickerDialog.getDatePicker().setMinDate(startTime);
                datePickerDialog.show();
                break;
            }
            case R.id.submit:{
                uplod();
                break;
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The selected category comes from the ViewHodler tag that SpinnerCategoryAdapter stores
        // on each row view, not from the position.
        SpinnerCategoryAdapter.ViewHodler viewHodler= (SpinnerCategoryAdapter.ViewHodler) view.getTag();
        bean=viewHodler.bean;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void refresh() {
        super.refresh();
        progressL.showLoading();
        categoryListDelegate.post(com.rennono.seller.delegate.CategoryList.Type.PRODUCT_CATEGORY, new ResultCallBack<CategoryList>() {
            @Override
            public void error(@NotNull String error) {
                progressL.showError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refresh();
                    }
                });
            }

            @Override
            public void success(CategoryList result) {
                progressL.showContent();
                // The adapter and listener are installed only for a success code with a non-empty
                // list. Otherwise the spinner stays empty, bean stays null, and submitting uploads
                // the photos but posts nothing.
                if (result.getCode() == Code.SUCCESS.getCode()&&!result.getData().isEmpty()) {
                    productTypeS.setAdapter(new SpinnerCategoryAdapter(PruductUploadActivity.this, result.getData()));
                    productTypeS.setOnItemSelectedListener(PruductUploadActivity.this);
                }
            }
        });
    }

    /**
     * Called after a successful upload. Each required field that is empty is reported by toasting
     * its hint text, and the description may be empty.
     */
    private void post(@Nullable String imgs){

        if(bean==null){return;}
        String productName=productNameET.getText().toString();
        String productPrice=productPriceET.getText().toString();
        String cooperationPrice=cooperationPriceET.getText().toString();
        String productDescription=productDescriptionET.getText().toString();

        if(RegexUtils.isEmpty(productName)){
            toast(productNameET.getHint().toString());
            return;
        }
        if(RegexUtils.isEmpty(productPrice)){
            toast(productPriceET.getHint().toString());
            return;
        }
        if(RegexUtils.isEmpty(cooperationPrice)){
            toast(cooperationPriceET.getHint().toString());
            return;
        }
        FormBody.Builder formBuilder=new FormBody.Builder();
        // The image field is sent only when an image string is present.
        if(imgs!=null){
            formBuilder.add("imgs",imgs);
        }
        FormBody formBody =formBuilder
                .add("categoryId",bean.getId())
                .add("name",productName)
                .add("productPrice",productPrice)
                .add("realprice",cooperationPrice)
                .add("stime", Common.Companion.timeFormat(startTime))
                .add("etime", Common.Companion.timeFormat(endTime))
                .add("content",productDescription)
                .build();
        // The token header comes from the logged-in user, and tagging with this activity ties the
        // request to this screen.
        Request request=new Request.Builder()
                .url(UrlConst.Companion.getProduct_add())
                .addHeader("token", UserManager.Companion.getInstance().getToken())
                .tag(this)
                .post(formBody)
                .build();
        showLoadingDialog(false);
        OkHttpUtil.post(this, request, new ResultCallBack<Base>() {
            @Override
            public void error(@NotNull String error) {
                dismissLoadingDialog();
                OkHttpUtil.errorToast(error,PruductUploadActivity.this);
            }

            @Override
            public void success(Base result) {
                dismissLoadingDialog();
                // Only a success code returns RESULT_OK and closes the screen; any other code just
                // closes the dialog and leaves the form as it is.
                if(result.getCode()==Code.SUCCESS.getCode()){
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // TakePhoto receives the saved state before the base activity's onCreate.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pruduct_upload);
        AndroidBug5497Workaround.assistActivity(this);
        getMainTile().typeBack().set(R.string.product_upload);
        categoryListDelegate=new com.rennono.seller.delegate.CategoryList(this,this);
        progressL=findViewById(R.id.progressL);
        productTypeS=findViewById(R.id.productTypeS);
        productNameET=findViewById(R.id.productNameET);
        productPriceET=findViewById(R.id.productPriceET);
        cooperationPriceET=findViewById(R.id.cooperationPriceET);
        startTimeTV=findViewById(R.id.startTimeTV);
        endTimeTV=findViewById(R.id.endTimeTV);
        startTimeTV.setOnClickListener(this);
        endTimeTV.setOnClickListener(this);
        // The labels start at today, matching the default startTime.
        String now=new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
        startTimeTV.setText(now);
        endTimeTV.setText(now);
        productDescriptionET=findViewById(R.id.productDescriptionET);
        findViewById(R.id.submit).setOnClickListener(this);
        rv=findViewById(R.id.photoRV);
        // Tapping the add tile enables compression to at most 800 pixels, then requests only the
        // photos still allowed under maxSelect.
        adapter=new SelectPhotoRecyclerViewAdapter(this, rv, maxSelect, R.mipmap.cpsc_sc, list, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CompressConfig config = new CompressConfig.Builder().setMaxPixel(800).create();
                getTakePhoto().onEnableCompress(config, true);
                getTakePhoto().onPickMultiple(maxSelect-PruductUploadActivity.this.list.size());
            }
        });
        // Photos are shown three per row.
        GridLayoutManager layoutManager=new GridLayoutManager(this,3);
        rv.setLayoutManager(layoutManager);
        rv.setAdapter(adapter);
        refresh();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // TakePhoto saves its own state alongside the activity's state.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picker and camera results must reach TakePhoto, or takeSuccess is never called.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
        // Checks the permissions needed by the method TakePhoto is about to run. A WAIT result
        // stores the call so that it can be replayed later.
        PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam.getMethod());
        if (PermissionManager.TPermissionType.WAIT.equals(type)) {
            this.invokeParam = invokeParam;
        }
        return type;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionManager.TPermissionType type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the grant result and the stored invokeParam back so that TakePhoto can resume or
        // drop the waiting call.
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this);
    }

    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            // The implementation is wrapped by TakePhotoInvocationHandler so that its calls pass
            // through this activity's invoke permission check.
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(this).bind(new TakePhotoImpl(this, this));
        }
        return takePhoto;
    }

    /**
     * Options: the system gallery is used instead of TakePhoto's own, and image rotation is
     * corrected.
     */
    protected void configTakePhotoOption(TakePhoto takePhoto) {
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        builder.setWithOwnGallery(false);
        builder.setCorrectImage(true);
        takePhoto.setTakePhotoOptions(builder.create());
    }

    /**
     * Luban compression with a maximum size of 1048576 bytes, about 1 MiB; enableReserveRaw keeps
     * the original file as well.
     */
    protected void configCompress(TakePhoto takePhoto) {
        int maxSize = 1048576;
        CompressConfig config = CompressConfig.ofLuban(new LubanOptions.Builder().setMaxSize(maxSize).create());
        config.enableReserveRaw(true);
        takePhoto.onEnableCompress(config, false);
    }

    @Override
    public void takeSuccess(TResult result) {
        // The compressed path of each picked image goes to the adapter, not the raw path.
        for(TImage bean:result.getImages()){
            adapter.addItem(bean.getCompressPath());
        }
        // With one photo already added and one more picked, the count reaches 2 and the add tile
        // is hidden.
        if(adapter.getData().size()>=maxSelect){
            adapter.setEnableAdd(false);
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        // Shows the failure message from TakePhoto.
        Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
    }

    @Override
    public void takeCancel() {
        // A cancelled pick only shows a fixed toast and leaves the selection unchanged.
        Toast.makeText(this,"用户取消",Toast.LENGTH_SHORT).show();
    }
}
