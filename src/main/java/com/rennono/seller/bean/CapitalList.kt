package com.rennono.seller.bean

class CapitalList : Base() {
    var data: List<DataBean>? = null

    class DataBean {
        var createtime: Long = 0
        /**
         * 1 a settled certificate; anything else a withdrawal.
         */
        var source: Int = 0
        var money: Double = 0.0
    }
}
