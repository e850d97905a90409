/*
 * Drives a shared title bar in the activity's layout. Constructing the manager makes the back area
 * finish the activity, and each type method returns a helper bound to the same activity. Each
 * helper looks up its views once, when it is built. The search and menu helpers also inflate a
 * ViewStub for the right-hand area. A stub is replaced by its inflated view, so each of those two
 * helpers can be created only once per layout. Each helper has a string-resource form of set that
 * resolves the text through the activity and passes it to the String form.
 */
package com.rennono.seller

import android.app.Activity
import android.support.annotation.StringRes
import android.support.constraint.ConstraintLayout
import android.view.View
import android.view.ViewStub
import android.widget.TextView

class MainTitleManager(val activity: Activity) {

    init {
        // The layout must contain mainBackCL, or this lookup fails as soon as the manager is
        // built.
        activity.findViewById<ConstraintLayout>(R.id.mainBackCL).setOnClickListener { activity.finish() }

    }

    fun typeBack(): BackTitle {
        return BackTitle(activity)
    }

    fun typeBackSearch(): BackSearchTitle {
        return BackSearchTitle(activity)
    }

    fun typeBackMenu(): BackMenuTitle {
        return BackMenuTitle(activity)
    }

    class BackMenuTitle(private val activity: Activity) {

        val mainTitleTV: TextView = activity.findViewById(R.id.mainTitleTV)

        /**
         * This uses a different stub id from the search variant, so the menu's right-hand layout
         * is its own stub. The menu's child views are found inside the inflated view v, not the
         * whole activity.
         */
        private var v: View = activity.findViewById<ViewStub>(R.id.mainTitleRightVBB).inflate()
        val mainRightTV: TextView = v.findViewById(R.id.mainRightTV)
        val mainRightCL: ConstraintLayout = v.findViewById(R.id.mainRightCL)

        /**
         * Each call overwrites the previous text and replaces the click listener on the right-hand
         * area.
         */
        fun set(titleText: String, menuText: String, listener: View.OnClickListener) {
            mainTitleTV.text = titleText
            mainRightTV.text = menuText
            mainRightCL.setOnClickListener(listener)
        }

        fun set(@StringRes titleTextRes: Int, @StringRes menuTextRes: Int, listener: View.OnClickListener) {
            set(activity.getString(titleTextRes), activity.getString(menuTextRes), listener)
        }
    }

    class BackSearchTitle(private val activity: Activity) {

        val mainTitleTV: TextView = activity.findViewById(R.id.mainTitleTV)

        /**
         * The inflated view is kept so that mainRightCL is looked up inside it, which avoids
         * matching a same-id view elsewhere in the activity.
         */
        private val v: View = activity.findViewById<ViewStub>(R.id.mainTitleRightVB).inflate()
        val mainRightCL: ConstraintLayout = v.findViewById(R.id.mainRightCL)

        fun set(titleText: String, clickListener: View.OnClickListener) {
            mainTitleTV.text = titleText
            mainRightCL.setOnClickListener(clickListener)
        }

        fun set(@StringRes titleTextRes: Int, listener: View.OnClickListener) {
            set(activity.getString(titleTextRes), listener)
        }
    }

    /**
     * This variant only reads the title view and inflates nothing, so it can be created again
     * without effect on the layout.
     */
    class BackTitle(private val activity: Activity) {
        val mainTitleTV: TextView = activity.findViewById(R.id.mainTitleTV)

        fun set(titleText: String) {
            mainTitleTV.text = titleText
        }

        fun set(@StringRes id:Int){
            set(activity.getString(id))
        }
    }
}
