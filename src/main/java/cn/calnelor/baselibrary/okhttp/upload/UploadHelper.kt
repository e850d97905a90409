/*
 * Uploads a list of files as one multipart POST and shows a non-cancelable progress dialog while
 * the upload runs. UploadHelper.init must be called first to set the target URL, and the token
 * header is read from UserManager. OkHttp callbacks run off the main thread, so each outcome is
 * posted as a Message to handler: a progress percent, a success with the joined URLs, or an error
 * hint. handler then updates the bar, calls uploadListener and dismisses the dialog. destroy
 * cancels the tagged call, and the dialog's Cancel button calls it.
 */
package cn.calnelor.baselibrary.okhttp.upload

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Handler
import android.os.Message
import android.widget.ProgressBar
import cn.calnelor.baselibrary.R
import cn.calnelor.baselibrary.bean.UploadFile
import cn.calnelor.baselibrary.manager.UserManager
import cn.calnelor.baselibrary.okhttp.OkHttpUtil
import cn.calnelor.baselibrary.okhttp.progress.ProgressListener
import cn.calnelor.baselibrary.util.RegexUtils
import com.google.gson.JsonSyntaxException
import com.rennono.user.myapplication.LLog
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response

class UploadHelper(val context: Context, val files: List<File>, val type: UploadHelper.Type, val uploadListener: UploadListener) {
    private var okHttpClient: OkHttpClient? = null
    /**
     * initDialog runs during construction, before handler below is initialized; it may touch
     * destroy only inside the click lambda, which runs later.
     */
    private val alertDialog: AlertDialog = initDialog(context)
    private lateinit var progressBar: ProgressBar

    fun uplod() {
        val builder = MultipartBody.Builder()

        builder.setType(MultipartBody.FORM)
        for (file in files) {
            // Missing files are skipped silently; if none exist, the POST still goes out carrying
            // only the type field.
            if (!file.exists()) {
                continue
            }
            // Every file goes under the same part name, marked image/png whatever its real type.
            builder.addFormDataPart(PIC_KEY, file.name, RequestBody.create(MEDIA_TYPE_PNG, file))
        }
        builder.addFormDataPart("type", type.type)
        alertDialog.show()
        okHttpClient = OkHttpUtil.Upload().addProgressResponseListener(object : ProgressListener {
            override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                //单位byte，换算成百分比进度
                val message = Message.obtain()
                // Example: 512 of 2048 bytes gives 512*100/2048 = 25. On done, what stays 0, which
                // matches no branch in handler, so the final update is ignored.
                if (!done) {
                    message.what = progressChange
                    message.obj = (bytesRead * MAX_PROGRESS / contentLength).toInt()
                }
                handler.sendMessage(message)
                LLog.d(TAG, "$bytesRead  $contentLength $done")
            }

        })
        // URL is set only by init. The OK_TAG tag is what lets destroy cancel this call.
        val request = Request.Builder().url(URL).tag(OK_TAG).addHeader("token", UserManager.instance.token).post(builder.build()).build()
        okHttpClient?.newCall(request)?.enqueue(object : Callback {
            override fun onFailure(call: Call?, e: IOException?) {
                val message = Message.obtain()
                message.what = error
                message.obj = OkHttpUtil.REQUEST_NETWORK_ERROR_HINT
                handler.sendMessage(message)
            }

            override fun onResponse(call: Call?, response: Response?) {
                val message = Message.obtain()
                // The message starts as the JSON error and is switched only on success, so each
                // response path sends exactly one message.
                message.what = error
                message.obj = OkHttpUtil.REQUEST_JSON_ERROR_HINT

                // A body cut off mid-stream counts as no body, so the error is still reported.
                val string = try { response?.body()?.string() } catch (e: IOException) { null }
                if (string != null) {
                    LLog.d(TAG, string)
                    var urls = ""
                    if (!RegexUtils.isEmpty(string)) {
                        // A body that is not JSON, such as an error page, leaves the data error.
                        val uploadFile = try { OkHttpUtil.gson.fromJson<UploadFile>(string, UploadFile::class.java) } catch (e: JsonSyntaxException) { null }
                        if (uploadFile != null) {
                            val data = uploadFile.data

                            if (data != null) {
                                data
                                        .filter { !RegexUtils.isEmpty(it) }
                                        .forEach { urls = "$it;$urls" }
                            }

                        }
                    }
                    // Two or more characters means at least one non-empty URL plus its ';'. Empty
                    // or absent data leaves the error in place.
                    if (urls.length >= 2) {
                        message.what = success
                        message.obj = urls
                    }
                }
                handler.sendMessage(message)


            }

        })

    }

    fun destroy() {
        if (okHttpClient != null) {
            // If uplod has run, the client, tag and handler are handed to OkHttpUtil.cancle.
            // Otherwise there is no call, and only queued messages are dropped.
            OkHttpUtil.cancle(okHttpClient!!, OK_TAG, handler)
        } else {
            handler.removeCallbacksAndMessages(null)
        }

    }

    /**
     * A no-argument Handler binds to the constructing thread's Looper, so the helper must be built
     * on a Looper thread for UI updates to work.
     */
    var handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                progressChange -> {
                    progressBar.progress = msg.obj as Int
                    LLog.d(TAG, progressBar.progress.toString())
                }
                success -> {
                    uploadListener.success(msg.obj as String)
                    LLog.d(TAG, msg.obj as String)
                    alertDialog.dismiss()
                }
                error -> {
                    uploadListener.error(msg.obj as String)
                    LLog.d(TAG, msg.obj as String)
                    alertDialog.dismiss()
                }
            }

        }
    }

    private fun initDialog(context: Context): AlertDialog {
        val alertDialog = AlertDialog.Builder(context).setCancelable(false).setTitle(context.resources.getString(R.string.uploading)).setNegativeButton(context.resources.getString(R.string.cancel), DialogInterface.OnClickListener { dialog, _ ->
            destroy()
            dialog.dismiss()
        }).create()
        val view = alertDialog.layoutInflater.inflate(R.layout.view_upload_progress, null)
        alertDialog.setView(view)
        progressBar = view.findViewById(R.id.p)
        progressBar.max = UploadHelper.MAX_PROGRESS
        return alertDialog
    }


    companion object {
        private val TAG = "UploadHelper"
        private const val progressChange = 1000
        private const val success = 1001
        private const val error = 1002
        private const val MAX_PROGRESS = 100
        var IMG_URL = ""
        private const val OK_TAG = "uploadFiles"
        private const val PIC_KEY = "imgFile"
        private var URL: String? = null
        private const val URL_PATH = "/services/images/upload"
        private val MEDIA_TYPE_PNG = MediaType.parse("image/png")
        /**
         * For a base B, URL becomes B + "/services/images/upload".
         */
        fun init(imgUrl: String) {
            IMG_URL = imgUrl
            URL = IMG_URL.plus(URL_PATH)
        }
    }

    /**
     * The type string is sent as the "type" form field.
     */
    enum class Type(val type: String) {
        SELLER_PRODUCT("1"),
    }

}
