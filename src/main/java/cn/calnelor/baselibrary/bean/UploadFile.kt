/*
 * Holds the backend's answer to a file upload, with strings as data.
 */
package cn.calnelor.baselibrary.bean

class UploadFile {
    var code: Int = 0
    var desc: String? = null
    var data: List<String>? = null
}
