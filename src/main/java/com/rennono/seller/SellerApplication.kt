/*
 * Extends the activity-tracking application by setting up the host type, the user manager and the
 * upload helper's image address, after the base onCreate has run.
 */
package com.rennono.seller

import cn.calnelor.baselibrary.BaseApplication
import cn.calnelor.baselibrary.manager.HostTypeHelper
import cn.calnelor.baselibrary.manager.UserManager
import cn.calnelor.baselibrary.okhttp.upload.UploadHelper

class SellerApplication : BaseApplication() {

    override fun onCreate() {
        super.onCreate()
        HostTypeHelper.initHostType(this)
        UserManager.init(this)
        UploadHelper.init(UrlConst.IMG_URL)
    }
}
