/*
 * Answer holding a shop's owner, contact, industry, name, addresses and money account. Every field
 * is nullable except the sex code, which stays 0 when it is absent.
 */
package com.rennono.seller.bean

class ShopDetail : Base() {
    var data: DataBean? = null

    class DataBean {
        var userName: String? = null
        /**
         * 1 male, 2 female.
         */
        var userSex: Int = 0
        var userMobile: String? = null
        var industry: String? = null
        var shopName: String? = null
        var shopAddress: String? = null
        var moneyAccount: String? = null
        var userAddress: String? = null
    }
}
