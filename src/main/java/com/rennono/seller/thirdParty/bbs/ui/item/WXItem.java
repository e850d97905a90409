/*
 * One message row. It inflates a view per getView call, shows the title, and hosts a non-scrolling
 * nested list of replies. Expand flag and toggle visibility per message id are read from and
 * written to the adapter's shared state map. Tapping reply passes this row's position and message
 * id to MyBBSActivity.setBottomOffset. Tapping the toggle flips the replies' expand flag, its
 * label and the saved state, then rebinds the replies.
 */
package com.rennono.seller.thirdParty.bbs.ui.item;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rennono.seller.R;
import com.rennono.seller.bean.UserLeavewordsList;
import com.rennono.seller.thirdParty.bbs.ui.MyBBSActivity;

import java.util.Map;

public class WXItem implements IItem{
    private static final String TAG = "WXItem";
    /**
     * Index 0 is shown while collapsed, index 1 while expanded.
     */
    private String[] arr = {"展开", "关闭"};
    private UserLeavewordsList.DataBean bean;
    private Map<String, State> state;

    /**
     * Does nothing unless the context from the last getView is MyBBSActivity. It uses the position
     * recorded by that call.
     */
    void reply(String replyIdNum){
        if (context instanceof MyBBSActivity) {
            MyBBSActivity aty = (MyBBSActivity) context;
            aty.setBottomOffset(position, replyIdNum);
        }
    }

    public WXItem(ListViewAdapter adapter, UserLeavewordsList.DataBean bean) {
        this.bean = bean;
        // The map belongs to the adapter, so every row sees the same entries.
        this.state = adapter.getState();
    }

    TextView explainTV;
    TextView replyTV;
    TextView titleTV;
    LinearLayout parentLL;
    RecyclerView rv;
    private Context context;
    private int position;

    @Override
    public View getView(Context context, int position, View convertView, ViewGroup parent) {
        // Overwritten on each bind, so reply uses the latest position and context.
        this.position = position;
        this.context = context;
        // convertView is ignored; a new view is inflated each time.
        View view = LayoutInflater.from(context).inflate(R.layout.view_bbs_item,parent,false);
        explainTV = view.findViewById(R.id.explainTV);
        replyTV = view.findViewById(R.id.replyTV);
        titleTV = view.findViewById(R.id.titleTV);
        rv = view.findViewById(R.id.rv);
        parentLL = view.findViewById(R.id.parentLL);
        titleTV.setText(bean.getTitle());

        State stateV = null;
        Boolean expand = false;
        CommentListRecyclerViewAdapter adp;

        stateV = state.get(bean.getId());
        // With no saved entry the row starts collapsed.
        if (stateV != null) expand = stateV.isExpand();

        if (rv.getAdapter() == null) {
            adp = new CommentListRecyclerViewAdapter(context, this);
            // Vertical scrolling is refused so the reply list does not scroll on its own.
            RecyclerView.LayoutManager  manager = new LinearLayoutManager(context){
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            ((LinearLayoutManager) manager).setSmoothScrollbarEnabled(false);
            rv.setLayoutManager(manager);
            rv.setAdapter(adp);
        } else{
            adp = (CommentListRecyclerViewAdapter) rv.getAdapter();
            adp.setData(bean.getReplyList());
            adp.notifyDataSetChanged();
        }

        // Only turns expansion on; a new replies adapter already starts collapsed.
        if (expand != null && expand) {
            adp.setExpand(expand);
        }

        if (adp.isExpand()) explainTV.setText(arr[1]);

        // Restores the visibility that the replies adapter's runnable saved earlier.
        if (stateV != null) explainTV.setVisibility(stateV.getVisibility());

        replyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reply(bean.getId());
            }
        });

        // The click handler reads the adapter back from this tag.
        explainTV.setTag(adp);
        explainTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentListRecyclerViewAdapter adp = (CommentListRecyclerViewAdapter) v.getTag();
                if (adp.isExpand()) {
                    // The label is chosen from the state before the flip below, so it shows the
                    // new state.
                    explainTV.setText(arr[0]);
                } else {
                    explainTV.setText(arr[1]);
                }
                boolean isExpand = !adp.isExpand();
                adp.setExpand(isExpand);
                setState(bean.getId(), isExpand, explainTV.getVisibility());
                adp.notifyDataSetChanged();
            }
        });

        // Must happen before the replies adapter's posted runnable runs, which is after this
        // method returns.
        adp.setExplainTV(explainTV);

        return view;
    }

    /**
     * Creates the entry for a message id or updates it in place. Both this row and its replies
     * adapter call it.
     */
    public void setState(String id, Boolean expand, int visibility){
        State s = state.get(id);
        if (s == null) {
            state.put(id, new State(expand, visibility));
        } else {
            s.setExpand(expand);
            s.setVisibility(visibility);
        }
    }

    public UserLeavewordsList.DataBean getBean() {
        return bean;
    }

    public RecyclerView getRv(){
        return rv;
    }
}
