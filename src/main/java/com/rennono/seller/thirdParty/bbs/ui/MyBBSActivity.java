/*
 * Shows the user's messages as a paged list with pull-to-refresh and load-more, and lets the user
 * reply to a row from an input bar. A row's reply tap calls setBottomOffset, which records that
 * row's bottom edge, points the send button at the row's message id and opens the input bar and
 * keyboard. When the list then shrinks, OnResize scrolls so the row sits just above the input bar.
 * The page counter, datas and adapter are shared by refresh, load-more and the network callbacks,
 * which clear or append datas before notifying the adapter.
 */
package com.rennono.seller.thirdParty.bbs.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.calnelor.baselibrary.Code;
import cn.calnelor.baselibrary.manager.UserManager;
import cn.calnelor.baselibrary.okhttp.OkHttpUtil;
import cn.calnelor.baselibrary.util.AndroidBug5497Workaround;
import cn.calnelor.baselibrary.util.RegexUtils;

import com.rennono.seller.AppBaseCompatibleJava7Activity;
import com.rennono.seller.R;
import com.rennono.seller.UrlConst;
import com.rennono.seller.bean.Base;
import com.rennono.seller.bean.UserLeavewordsList;
import com.rennono.seller.progressactivity.ProgressFrameLayout;
import com.rennono.seller.thirdParty.bbs.ui.item.IItem;
import com.rennono.seller.thirdParty.bbs.ui.item.ListViewAdapter;
import com.rennono.seller.thirdParty.bbs.ui.item.WXItem;
import com.rennono.seller.thirdParty.bbs.util.InputMethodUtils;
import com.rennono.seller.thirdParty.bbs.view.WXListView;
import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.FormBody;
import okhttp3.Request;

import org.jetbrains.annotations.NotNull;

public class MyBBSActivity extends AppBaseCompatibleJava7Activity implements WXListView.OnResizeListener, OnRefreshListener, OnLoadMoreListener{

    WXListView list;
    EditText comment;
    Button sendBn;
    View inputLayout;
    ProgressFrameLayout progressL;
    SmartRefreshLayout srl;
    private ListViewAdapter adapter;

    /**
     * The same list object is handed to the adapter, so changing it and calling
     * notifyDataSetChanged is what updates the screen.
     */
    private List<IItem> datas = new ArrayList<>();
    /**
     * Row whose reply last caused a scroll; deal compares it with position so the same row is not
     * scrolled again.
     */
    private int oldPosition = 0;
    /**
     * Row currently being replied to, set in setBottomOffset.
     */
    private int position;
    /**
     * Bottom edge in pixels of the replied row's view inside the list, read in setBottomOffset.
     */
    private int bottomOffset = 0;
    /**
     * True while the input bar is open.
     */
    private AtomicBoolean isShowComment = new AtomicBoolean(false);

    private void smoothScrollBy(int distance, int duration) {
        list.smoothScrollBy(distance, duration);
        oldPosition = position;
    }

    /**
     * Returns true when the bar is already open, so the caller does not reopen it. For a different
     * row it moves the row's bottom to just above the bar: list height 1000, bottomOffset 400, bar
     * 100 gives inputHeight 600 and a scroll of -500, moving the bottom from 400 to 900.
     */
    private boolean deal(int position){
        if(isShowComment.get()){
            if(oldPosition != position){
                final int inputHeight = list.getHeight() - bottomOffset;
                smoothScrollBy(-(inputHeight - inputLayout.getHeight()), 1000);
            }
            return true;
        }
        return false;
    }

    /**
     * Runs on any drag over the list and after a reply is posted successfully.
     */
    private void hiddenInputLayout(){
        comment.setText("");
        isShowComment.set(false);
        inputLayout.setVisibility(View.GONE);
        InputMethodUtils.hiddenSoftKeyboard(MyBBSActivity.this);
    }

    /**
     * Opening the keyboard can shrink the list, which then triggers OnResize.
     */
    private void showInputLyaout(){
        isShowComment.set(true);
        inputLayout.setVisibility(View.VISIBLE);
        InputMethodUtils.showSoftKeyboard(comment);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_bbs);
        AndroidBug5497Workaround.assistActivity(this);
        getMainTile().typeBack().set(getString(R.string.me_message));

        progressL = findViewById(R.id.progressL);
        srl = findViewById(R.id.srl);
        srl.setOnRefreshListener(this);
        srl.setOnLoadMoreListener(this);

        // Any drag closes the input bar. Returning false lets the list still receive the touch and
        // scroll.
        findViewById(R.id.lv_wxlist).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(MotionEvent.ACTION_MOVE == event.getAction()){
                    hiddenInputLayout();
                }
                return false;
            }
        });

        comment = findViewById(R.id.et_comment);
        sendBn = findViewById(R.id.sendBn);
        inputLayout = findViewById(R.id.input_layer);
        list = findViewById(R.id.lv_wxlist);

        adapter = new ListViewAdapter(this, datas);
        list.setOnResizeListener(this);
        list.setAdapter(adapter);
        // The first load shows the full loading state.
        showLoading = true;
        refresh();

    }

    /**
     * Acts only when the height shrank. With old height 1000, new height 600, bar 100 and
     * bottomOffset 400: h = 500, y = 600, then y = -100. The row's bottom moves to 500, which is
     * the new height minus the bar.
     */
    @Override
    public void OnResize(int w, int h, int oldw, int oldh) {
        if (oldh > h) {
            h = oldh - h + inputLayout.getHeight();
            int y = oldh - bottomOffset;

            y = h - y;
            smoothScrollBy(y, 1000);
        }
    }

    /**
     * Called by a row with its position and message id. The send button is rebound on every call
     * so it posts to the latest id. The child index is relative to the first visible row.
     */
    public void setBottomOffset(int position, String replyId){
        this.position = position;
        sendBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment(replyId);
            }
        });

        View view = list.getChildAt(position - list.getFirstVisiblePosition());
        bottomOffset = view.getBottom();

        if(!deal(position)){
            showInputLyaout();
        }
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        refresh();
    }

    @Override
    public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
        // Fetches the current value of page without resetting it.
        post(false);
    }

    /**
     * Empty input shows a toast and sends nothing. Otherwise it posts replyId and content with the
     * user's token. Only a success code closes the bar and reloads; other results only dismiss the
     * dialog.
     */
    private void postComment(final String replyId) {
        final String content = comment.getText().toString();
        if (RegexUtils.isEmpty(content)) {
            toast(getString(R.string.hint_input_not_null));
            return;
        }

        final FormBody formBody = new FormBody.Builder().add("replyId", replyId)
                .add("content", content)
                .build();
        final Request request = new Request.Builder().url(UrlConst.Companion.getShop_leavewords_reply())
                .addHeader("token", UserManager.Companion.getInstance().getToken())
                .tag(this)
                .post(formBody)
                .build();

        showLoadingDialog(false);

        OkHttpUtil.post(this, request, new ResultCallBack<Base>() {
            @Override
            public void success(Base base) {
                dismissLoadingDialog();
                if (base.getCode() == Code.SUCCESS.getCode()) { // 发表成功
                    hiddenInputLayout();
                    // Reloads without the full loading state. Nothing in this class sets it back
                    // to true.
                    showLoading = false;
                    refresh();
                }
            }

            @Override
            public void error(@NotNull String msg) {
                dismissLoadingDialog();
                OkHttpUtil.errorToast(msg ,MyBBSActivity.this);

            }
        });
    }



    /**
     * 刷新
     */
    @Override
    public void refresh() {
        super.refresh();
        post(true);
    }


    /**
     * Next page to request. Refresh resets it to 1, and it advances only when a page returns rows.
     */
    int page = 1;

    private boolean showLoading = true;
    /**
     * With isRefresh true it restarts from page 1 and starts the refresh UI. With false it appends
     * the next page.
     */
    private void post(final Boolean isRefresh) {

        if (isRefresh) {
            page = 1;
            onBeginRefresh(srl, progressL, showLoading);
        }

        final FormBody formBody = new FormBody.Builder().add("page", page + "").build();
        final Request request = new Request.Builder().url(UrlConst.Companion.getShop_leavewords_list())
                .addHeader("token", UserManager.Companion.getInstance().getToken())
                .tag(this)
                .post(formBody)
                .build();

        OkHttpUtil.post(this, request, new ResultCallBack<UserLeavewordsList>() {
            @Override
            public void success(UserLeavewordsList o) {

                if (isRefresh) {
                    // datas is cleared only once the response arrives, so old rows stay visible
                    // during the reload and after an error.
                    datas.clear();
                }

                onPostSuccessBeforeDataHandle(srl, progressL, isRefresh);

                if (o.getCode() == Code.SUCCESS.getCode()) {
                    // An empty page ends load-more and leaves page unchanged.
                    if (o.getData().isEmpty()) {
                        srl.finishLoadMoreWithNoMoreData();
                    } else {
                        for (UserLeavewordsList.DataBean bean : o.getData()) {
                            datas.add(new WXItem(adapter, bean));
                        }
                        page ++;
                    }
                }

                // Runs after the rows are added, so it sees whether the final list is empty.
                onPostSuccessAfterDataHandle(srl,progressL, datas.isEmpty());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void error(@NotNull String msg) {
                onPostError(srl, progressL, isRefresh, MyBBSActivity.this);
            }
        });
    }
}
