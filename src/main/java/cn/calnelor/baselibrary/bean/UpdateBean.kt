/*
 * Holds the backend's answer to an update check: its code, message and the offered version.
 */
package cn.calnelor.baselibrary.bean

class UpdateBean {
    var code: Int = 0
    var desc: String? = null
    var data: DataBean? = null

    class DataBean {
        var versionCode: Int = 0
        var descrption: String? = null
        var forceUpdate: Int = 0
        var url: String? = null
    }
}
