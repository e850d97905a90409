/*
 * Shows a confirmation dialog with the Const.SERVER_CONTACT number and, on OK, opens the phone
 * dialer with that number filled in. open can be called directly to skip the dialog. Cancel only
 * closes the dialog.
 */
package cn.calnelor.baselibrary.helper

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.annotation.StyleRes
import android.support.v7.view.ContextThemeWrapper

import cn.calnelor.baselibrary.Const
import cn.calnelor.baselibrary.R

class ServerContact {

    fun openDialog(context: Context) {
        AlertDialog.Builder(context).setTitle(context.getString(R.string.hint_contact_server))
            .setMessage(Const.SERVER_CONTACT)
            .setPositiveButton(context.resources.getString(R.string.ok)) { _, _ -> open(context) }
            .setNegativeButton(context.resources.getString(R.string.cancel), null)
            .create().show()
    }

    fun openDialog(context: Context, @StyleRes styleId: Int) {
        // ContextThemeWrapper applies styleId to the dialog. Strings still come from the unwrapped
        // context.
        AlertDialog.Builder(ContextThemeWrapper(context, styleId)).setTitle(context.getString(R.string.hint_contact_server))
            .setMessage(Const.SERVER_CONTACT)
            .setPositiveButton(context.resources.getString(R.string.ok)) { _, _ -> open(context) }
            .setNegativeButton(context.resources.getString(R.string.cancel), null)
            .create().show()
    }

    fun open(context: Context) {
        // ACTION_DIAL only fills in the number and leaves placing the call to the user.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Const.SERVER_CONTACT))
        // NEW_TASK lets startActivity succeed even when the context is not an Activity, such as
        // the application context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
}
