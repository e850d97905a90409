/*
 * Asks a server whether a newer app version exists and guides the user through installing it.
 * check posts the installed version code, version name and user token. If the reply has code
 * SUCCESS and a strictly higher versionCode, it shows a dialog with the release notes, and OK
 * starts an APK download through MainService. A forced update cannot be dismissed: its only
 * alternative is exiting, and a non-cancelable progress dialog appears after OK. isUpdating is set
 * when a download starts, so later checks return at once.
 */
package cn.calnelor.baselibrary.manager

import android.app.AlertDialog
import android.content.Context
import android.widget.ProgressBar
import android.widget.Toast

import cn.calnelor.baselibrary.BaseApplication
import cn.calnelor.baselibrary.Code
import cn.calnelor.baselibrary.R
import cn.calnelor.baselibrary.bean.UpdateBean
import cn.calnelor.baselibrary.okhttp.OkHttpUtil
import cn.calnelor.baselibrary.service.MainService
import cn.calnelor.baselibrary.util.Common

import com.rennono.user.myapplication.okhttp.callBack.ResultCallBack

import okhttp3.FormBody
import okhttp3.Request

class UpdateManager private constructor() {
    /**
     * Only the OK handler below sets this to true, and check returns at once while it is true.
     */
    var isUpdating = false

    fun check(
        context: Context, url: String, notifyIcon: Int
    ) {
        if (isUpdating) {
            return
        }

        val body = FormBody.Builder()
            .add("versionCode", Common.getVersionCode(context).toString())
            .add("versionName", Common.getVersionName(context))
            .add("isAndroid", "0")
            .add("token", UserManager.instance.token)
            .build()

        OkHttpUtil.post(
            context,
            Request.Builder().url(url).tag(context).post(body).build(),
            object : ResultCallBack<UpdateBean>() {

                override fun success(t: UpdateBean) {
                    if (t.code == Code.SUCCESS.code) {
                        // A successful reply without data ends the check silently.
                        val data = t.data ?: return
                        // Only a strictly newer build prompts the user. For example, with server
                        // 12 and installed 12 nothing is shown; with server 13 the dialog appears.
                        if (data.versionCode <= Common.getVersionCode(context)) {
                            return
                        }
                        val builder = AlertDialog.Builder(context)
                        builder.setTitle(context.resources.getString(R.string.update_hint))
                        // turn escaped line breaks from the server into real ones
                        data.descrption?.let {
                            data.descrption = it.replace("\\r", "\r")
                                .replace("\\n", "\n")
                        }
                        builder.setMessage(data.descrption)

                        // When forceUpdate is 1, the dialog cannot be cancelled and its negative
                        // button exits the app. The exit happens only when the application is a
                        // BaseApplication; otherwise the button just closes the dialog.
                        if (data.forceUpdate == 1) {
                            builder.setCancelable(false)
                            builder.setNegativeButton(context.resources.getText(R.string.exit)) { dialog, which ->
                                if (context.applicationContext is BaseApplication) {
                                    BaseApplication.exit()
                                }
                            }
                        } else {
                            builder.setNegativeButton(context.resources.getText(R.string.cancel), null)
                        }
                        builder.setPositiveButton(context.resources.getString(R.string.ok)) { dialog, which ->
                            isUpdating = true
                            Toast.makeText(context, context.resources.getString(R.string.begin_download), Toast.LENGTH_LONG)
                                .show()
                            MainService.downLoad(
                                context,
                                true,
                                notifyIcon,
                                data.url,
                                "updateFile${System.currentTimeMillis()}.apk",
                                null, null, null
                            )
                            if (data.forceUpdate == 1) {
                                // For a forced update, a non-cancelable spinner dialog keeps the
                                // user from going back into the app while the download runs.
                                val progressBuilder = AlertDialog.Builder(context)
                                    .setCancelable(false)
                                    .setTitle(context.resources.getString(R.string.downloading))
                                val bar = ProgressBar(context)
                                bar.isIndeterminate = true
                                progressBuilder.setView(bar).create().show()
                            }
                        }
                        builder.create().show()
                    }
                }

                // Network or parse errors are ignored, so a failed check shows nothing to the
                // user.
                override fun error(msg: String) {

                }

            })
    }

    companion object {
        /**
         * Unlike FileManager, this instance is created eagerly when the companion object is
         * initialised, so no locking is needed.
         */
        private val updateManager = UpdateManager()

        val instance: UpdateManager
            get() {
                return updateManager
            }
    }
}
