package com.rennono.seller.bean

class ShopMoneyaccountList : Base() {
    var data: DataBean? = null

    /**
     * Each account is empty when the shop has none of that kind.
     */
    class DataBean {
        var alipay: String = ""
        var wechart: String = ""
        var bank: String = ""
    }
}
