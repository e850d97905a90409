/*
 * Inflates the given layout with no parent and uses it as the content of a PopupWindow of the
 * given width and wrapped height, so the layout root's own layout_ attributes are dropped.
 */
package cn.calnelor.baselibrary.widget.popupWindow

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.annotation.LayoutRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A PopupWindow showing the layout it inflates; width is a size or a LayoutParams constant.
 */
open class BasePopupWindow(context: Context?, focusable: Boolean, outsideTouchable: Boolean, @LayoutRes layoutId: Int, width: Int)
    : PopupWindow(LayoutInflater.from(context).inflate(layoutId, null), width, ViewGroup.LayoutParams.WRAP_CONTENT, focusable) {

    /**
     * The inflated content view, for looking up its children.
     */
    val view: View
        get() = contentView

    init {
        isOutsideTouchable = outsideTouchable
        // On older Android releases, a PopupWindow dismisses on an outside touch only when it has
        // a background.
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
    }
}
