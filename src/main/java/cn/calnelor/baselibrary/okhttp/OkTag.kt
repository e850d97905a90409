/*
 * Keeps an arbitrary object in the mutable any property; construction also takes a Handler.
 */
package cn.calnelor.baselibrary.okhttp

import android.os.Handler

class OkTag(var any: Any, handler: Handler)
