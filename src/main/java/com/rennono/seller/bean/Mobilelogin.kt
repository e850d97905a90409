/*
 * Answer to a mobile login; reading data or token before they are set throws, because both are
 * lateinit.
 */
package com.rennono.seller.bean

class Mobilelogin : Base() {
    lateinit var data: DataBean

    class DataBean {
        lateinit var token: String
    }
}
