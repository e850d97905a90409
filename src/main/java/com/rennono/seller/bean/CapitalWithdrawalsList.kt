/*
 * Answer listing withdrawals, each with a creation time, an amount and a status code.
 */
package com.rennono.seller.bean

class CapitalWithdrawalsList : Base() {
    var data: List<DataBean>? = null

    class DataBean {
        var createtime: Long = 0
        var money: Double = 0.0
        /**
         * 1 in progress, 2 done.
         */
        var status: Int = 0
    }
}
