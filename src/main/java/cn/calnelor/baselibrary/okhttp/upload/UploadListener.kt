/*
 * Receives upload results: success gets the ';'-joined URLs, error gets the hint text.
 */
package cn.calnelor.baselibrary.okhttp.upload

interface UploadListener{
    /**
     * 成功
     */
    fun success(urls: String)

    fun error(error: String)
}
