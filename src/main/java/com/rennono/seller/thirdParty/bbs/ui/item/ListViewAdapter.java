/*
 * Feeds a list of row objects to a ListView, asking each item for its own view. It also holds a
 * per-message state map that every WXItem shares.
 */
package com.rennono.seller.thirdParty.bbs.ui.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListViewAdapter extends BaseAdapter {
    private Context context;
    private List<IItem> datas;

    /**
     * Keyed by message id. WXItem reads it in getView and writes it in setState, so expand state
     * outlives rebuilt rows.
     */
    private Map<String, State> state = new HashMap<>();

    public ListViewAdapter(Context context, List<IItem> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public IItem getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they change when rows are inserted.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        return getItem(i).getView(context, i, convertView, parent);
    }

    public Map<String, State> getState() {
        return state;
    }

}
