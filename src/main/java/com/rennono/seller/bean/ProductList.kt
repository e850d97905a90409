/*
 * Answer listing products with images, name, two prices, status, content and start and end times.
 */
package com.rennono.seller.bean

class ProductList : Base() {
    var data: List<DataBean>? = null

    class DataBean {
        var id: String? = null
        /**
         * Read-only in Kotlin, so nothing here assigns it beyond its null start.
         */
        val img: List<String>? = null
        var name: String? = null
        var product_price: Double = 0.0
        var realprice: Double = 0.0
        /**
         * 1 waiting for review, 2 passed, 3 refused, 4 expired.
         */
        var status: Int = 0
        var content: String? = null
        var stime: Long = 0
        var etime: Long = 0
    }
}
