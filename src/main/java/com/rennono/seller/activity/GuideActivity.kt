/*
 * Shows a two-page guide and then sends the user to login or to the main screen. onCreate inflates
 * both pages into banner_guide_content and sends clicks on experienceB (on page two) and jumpTV to
 * onClick. A page listener hides the pointers and jumpTV on the last page and shows them on the
 * other page. onClick clears IS_FIRST_USE, so LauncherActivity skips the guide until the version
 * code changes. It then opens LoginActivity with isLaunch, or MainActivity if the user is logged
 * in, and finishes.
 */
package com.rennono.seller.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.view.View

import cn.calnelor.baselibrary.manager.UserManager

import com.rennono.seller.MainActivity
import com.rennono.seller.R
import com.rennono.seller.SharePreferKey
import com.rennono.user.myapplication.AppBaseActivity

import kotlinx.android.synthetic.main.activity_guide.*
import kotlinx.android.synthetic.main.view_guide_two.view.*

import java.util.ArrayList

class GuideActivity : AppBaseActivity(), View.OnClickListener {
    companion object {
        val tag = "GuideActivity"
    }

    override fun onClick(v: View?) {
        // Skipping and finishing the guide do the same thing.
        if (v?.id == R.id.experienceB || v?.id == R.id.jumpTV) {
            val editor = getSharedPreferences(UserManager.preferMain, Context.MODE_PRIVATE).edit()
            editor.putBoolean(SharePreferKey.IS_FIRST_USE.key, false)
            // apply() writes in the background, so the next activity can start at once.
            editor.apply()
            if (!UserManager.instance.isLogin) {
                val it = Intent(this, LoginActivity::class.java)
                it.putExtra("isLaunch", true)
                startActivity(it)
            } else {
                startActivity(Intent(this, MainActivity::class.java))
            }
            // The guide is removed, so Back from the next screen cannot return to it.
            finish()


        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        isCanScrollFinish = false
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_guide)
        var views:MutableList<View> = ArrayList()
        views.add(View.inflate(this, R.layout.view_guide_one, null))
        var experienceView: View = View.inflate(this, R.layout.view_guide_two, null)
        experienceView.experienceB.setOnClickListener(this)
        views.add(experienceView)
        banner_guide_content.setData(views)
        banner_guide_content.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Position 1 is the second and last page, which holds experienceB.
                if (position == 1) {
                    banner_guide_content.pointers.visibility = View.INVISIBLE
                    jumpTV.visibility = View.GONE
                } else {
                    banner_guide_content.pointers.visibility = View.VISIBLE
                    jumpTV.visibility = View.VISIBLE
                }
            }


        })
        jumpTV.setOnClickListener(this)
    }
}
