/*
 * Binds one message's replies into a nested list, prefixing and coloring each by sender.
 * Collapsed, it shows only the first reply on one ellipsized line; expanded, it shows all of them
 * in full. After each bind, a posted runnable decides whether the shared toggle TextView is
 * visible and stores that through WXItem.setState, so the row can be restored when it is rebuilt.
 * setExplainTV must be called before that runnable runs.
 */
package com.rennono.seller.thirdParty.bbs.ui.item;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rennono.seller.R;
import com.rennono.seller.bean.UserLeavewordsList;

import java.util.List;

public class CommentListRecyclerViewAdapter extends RecyclerView.Adapter<CommentListRecyclerViewAdapter.ViewHolder> {
    private static final String TAG = "CommentListRecyclerViewAdapter";

    private Context context;
    private List<UserLeavewordsList.DataBean.ReplyListBean> data;
    private LayoutInflater inflater;
    /**
     * Controls both getItemCount and single-line mode. The owner calls notifyDataSetChanged after
     * changing it.
     */
    private boolean isExpand = false;
    /**
     * Supplied by WXItem after construction and used by the posted runnable.
     */
    private TextView explainTV;
    private WXItem wxItem;
    /**
     * Span boundaries come from prefix length: "我：" is 2 chars, so with "我：hi" the prefix spans
     * 0–2 and the content 2–4.
     */
    String selfPrefix = "我：",servicePrefix = "客服Re：";

    public CommentListRecyclerViewAdapter(Context ctx, WXItem wxItem) {
        this.context = ctx;
        // Taken from the item's bean here, and replaced through setData when the view is rebound.
        this.data = wxItem.getBean().getReplyList();
        inflater = LayoutInflater.from(ctx);
        this.wxItem = wxItem;

    }

    public List<UserLeavewordsList.DataBean.ReplyListBean> getData() {
        return data;
    }

    public void setData(List<UserLeavewordsList.DataBean.ReplyListBean> lst) {
        this.data = lst;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(inflater.inflate(R.layout.view_comment_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int i) {
        UserLeavewordsList.DataBean.ReplyListBean replyListBean = data.get(i);
        SpannableString sp;
        ForegroundColorSpan colorSpan, colorSpan2;

        if (replyListBean.getSendType() == 2) { // 客服回复
            // The prefix gets a theme color and the content a fixed amber. Any sendType other than
            // 1 or 2 sets no text on the row.
            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.main_textcolor_b));
            colorSpan2  = new ForegroundColorSpan(Color.parseColor("#f7b53d"));
            String str = servicePrefix + replyListBean.getContent();
            sp = new SpannableString(str);
            int point = servicePrefix.length();
            sp.setSpan(colorSpan, 0, point, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sp.setSpan(colorSpan2, point, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.tv.setText(sp);
        } else if (replyListBean.getSendType() == 1) { // 自己发表
            colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.bbs_item_text));
            colorSpan2  = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.main_textcolor_a));
            String str = selfPrefix + replyListBean.getContent();
            sp = new SpannableString(str);
            int point = selfPrefix.length();
            sp.setSpan(colorSpan, 0, point, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            sp.setSpan(colorSpan2, point, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.tv.setText(sp);

        }

        if (isExpand) {
            holder.tv.setSingleLine(false);
        } else {
            // Collapsed mode: one line, cut with an ellipsis at the end.
            holder.tv.setSingleLine(true);
            holder.tv.setEllipsize(TextUtils.TruncateAt.END);
        }

        // Runs after layout. The toggle is hidden only when the last line is not ellipsized, there
        // is at most one reply, and the list is collapsed. Two replies or expanded mode keep it
        // visible.
        Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                // 判断是否省略
                TextView tv = holder.tv;
                if (tv.getLayout().getEllipsisCount(tv.getLineCount() - 1) <= 0 &&
                        data.size() <= 1 && !isExpand) {
                    if (!isExpand) {
                        explainTV.setVisibility(View.INVISIBLE);
                        wxItem.setState(wxItem.getBean().getId(), isExpand, explainTV.getVisibility());
                    }
                } else {
                    explainTV.setVisibility(View.VISIBLE);
                    wxItem.setState(wxItem.getBean().getId(), isExpand, explainTV.getVisibility());
                }
            }
        };
        // Posting to an attached view runs after its layout. Otherwise the Handler uses the
        // calling thread's Looper.
        if (holder.tv.isAttachedToWindow()){
            holder.tv.post(updateRunnable);
        } else {
            Handler handler = new Handler();
            try {
                handler.post(updateRunnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public TextView getExplainTV() {
        return explainTV;
    }

    public void setExplainTV(TextView explainTV) {
        this.explainTV = explainTV;
    }

    @Override
    public int getItemCount() {
        // Collapsed shows the first reply only; null or empty data gives no rows.
        if (isExpand) return data != null ? data.size() : 0;
        return data != null ? Math.min(data.size(), 1) : 0 ;
    }

    public boolean isExpand() {
        return isExpand;
    }

    public void setExpand(boolean expand) {
        isExpand = expand;
    }

    /**
     * Holds the single text view of a reply row.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv);
        }
    }

}
