/*
 * Opens a screen with the activity_look_forward_to_the_development layout whose title comes from
 * the caller. start puts the title into the "title" extra, and onCreate reads it back and hands it
 * to mainTile.typeBack().set.
 */
package com.rennono.seller.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.rennono.seller.R
import com.rennono.user.myapplication.AppBaseActivity

class LookForwardToTheDevelopmentActivity : AppBaseActivity() {
    companion object {
        fun start(context: Context, title: String) {
            val intent = Intent(context, LookForwardToTheDevelopmentActivity::class.java)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_look_forward_to_the_development)
        mainTile.typeBack().set(intent.getStringExtra("title"))
    }
}
