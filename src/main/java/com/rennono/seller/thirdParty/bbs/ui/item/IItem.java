/*
 * Lets each list row build its own view, which ListViewAdapter then returns.
 */
package com.rennono.seller.thirdParty.bbs.ui.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IItem {
    View getView(Context context, int position, View convertView, ViewGroup parent);
}
