/*
 * Answer listing tickets, each with an image address, a title, a name, two prices and start and
 * end times; imgurl starts empty, not null.
 */
package com.rennono.seller.bean

class PticketList : Base() {
    var data: List<DataBean>? = null

    class DataBean {
        var imgurl: String = ""
        var title: String? = null
        var name: String? = null
        var product_price: Double = 0.0
        var real_price: Double = 0.0
        var stime: Long = 0
        var etime: Long = 0
    }
}
