/*
 * Wraps a Picasso instance so that an image path is joined to a base URL before loading. The last
 * request built that way is kept, so error and into act on it afterwards. Call a string load
 * first, then error or into; until one succeeds, those calls do nothing. Loading by resource id
 * does not touch the kept request.
 */
package cn.calnelor.baselibrary

import android.support.annotation.DrawableRes
import android.widget.ImageView

import cn.calnelor.baselibrary.okhttp.upload.UploadHelper
import cn.calnelor.baselibrary.util.RegexUtils

import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator

class MyPicasso(val picasso: Picasso) {
    /**
     * Set only by the string loads and reused by error and into.
     */
    var requestCreator: RequestCreator? = null

    fun load(string: String?): RequestCreator? {
        return load(UploadHelper.IMG_URL, string)
    }

    fun load(@DrawableRes resourceId: Int): RequestCreator? {
        return picasso.load(resourceId)
    }

    fun error(@DrawableRes errorResId: Int): RequestCreator? {
        return requestCreator?.error(errorResId)
    }

    fun into(target: ImageView) {
        requestCreator?.into(target)
    }

    fun load(parentPath: String, string: String?): RequestCreator? {
        if (string != null) {
            val url = "$parentPath$string"
            if (!RegexUtils.isEmpty(url)) {
                requestCreator = picasso.load(url)
            }
        }
        // A null path, or a URL that RegexUtils.isEmpty rejects, leaves the previous request in
        // place and returns it.
        return requestCreator
    }

    companion object {
        fun get(): MyPicasso {
            return MyPicasso(Picasso.get())
        }
    }
}
