/*
 * Answer listing categories by id and name; data starts as an empty list, not null.
 */
package com.rennono.seller.bean

class CategoryList : Base() {
    var data: List<DataBean> = ArrayList()

    class DataBean {
        var id: String = ""
        var name: String? = null
    }
}
