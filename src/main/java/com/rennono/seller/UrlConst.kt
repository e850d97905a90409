/*
 * Builds every server URL from the host type chosen in Const.HOST_TYPE. A host-and-port string is
 * picked first, and the image base and the API base are derived from it. Each endpoint then
 * appends its path to the API base. All values are computed once, when the companion is
 * initialised, in declaration order, so REAL_HOST_PORT must stay above everything that
 * interpolates it.
 */
package com.rennono.seller

import cn.calnelor.baselibrary.Const

class UrlConst {
    companion object {
        /**
         * The when has no else, so these three branches cover every host type. For a host h, Debug
         * gives h:8080, Prepare gives h:9090, and Real gives h with no port.
         */
        val REAL_HOST_PORT: String = when (Const.HOST_TYPE) {
            Const.HostType.Debug -> {
                Const.HostType.Debug.host + ":8080"
            }
            Const.HostType.Prepare -> {
                Const.HostType.Prepare.host + ":9090"
            }
            Const.HostType.Real -> {
                "" + Const.HostType.Real.host
            }
        }

        /**
         * Debug and Prepare serve images under /backend, while Real serves them from the root.
         */
        val IMG_URL: String = when (Const.HOST_TYPE) {
            Const.HostType.Debug -> {
                "http://$REAL_HOST_PORT/backend"
            }
            Const.HostType.Prepare -> {
                "http://$REAL_HOST_PORT/backend"
            }
            Const.HostType.Real -> {
                "http://$REAL_HOST_PORT"
            }
        }

        private val HOST = "http://$REAL_HOST_PORT/app_business"

        val getVersion: String = "$HOST/getVersion"

        val html_about_us: String = "$HOST/html/about_us.html"

        val sendsms: String = "$HOST/sendsms"

        val mobilelogin: String = "$HOST/mobilelogin"

        val shop_detail: String = "$HOST/shop/detail"

        val shop_moneyaccount_list: String = "$HOST/shop/moneyaccount/list"

        val shop_pwd_update: String = "$HOST/shop/pwd/update"

        val shop_leavewords_reply: String = "$HOST/shop/leavewords/reply"

        val shop_leavewords_list: String = "$HOST/shop/leavewords/list"

        val capital_statistics: String = "$HOST/capital/statistics"

        val capital_list: String = "$HOST/capital/list"

        val capital_withdrawals_add: String = "$HOST/capital/withdrawals/add"

        val capital_withdrawals_list: String = "$HOST/capital/withdrawals/list"

        val shop_leavewords_add: String = "$HOST/shop/leavewords/add"

        val pticket_list: String = "$HOST/pticket/list"

        val product_list: String = "$HOST/product/list"

        val product_detail: String = "$HOST/product/detail"

        val category_list: String = "$HOST/category/list"

        val product_add: String = "$HOST/product/add"

        /**
            结算
         */
        val capital_settlement: String = "$HOST/capital/settlement"
    }
}
