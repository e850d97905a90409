/*
 * Answer with the account balance and a count, inside the shared code-and-message envelope.
 */
package com.rennono.seller.bean

class CapitalStatistics : Base() {
    var data: DataBean? = null

    class DataBean {
        var balance: Double = 0.0
        var count: Int = 0
    }
}
