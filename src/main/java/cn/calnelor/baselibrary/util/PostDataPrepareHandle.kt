/*
 * Maps numeric or string codes from payment and seller records to Chinese display labels and
 * status colors. A lazily created singleton is reached through getInstance(), and it holds no
 * fields, so each mapping depends only on its argument. Unknown codes fall back to an empty string
 * or a fixed default rather than throwing.
 */
package cn.calnelor.baselibrary.util

import android.graphics.Color

class PostDataPrepareHandle {

    companion object {
        private var postDataPrepareHandle:PostDataPrepareHandle?=null
        fun getInstance(): PostDataPrepareHandle {
            if (postDataPrepareHandle == null) {
                synchronized(PostDataPrepareHandle::class.java) {
                    // The null check is repeated inside the lock so that two threads that both
                    // pass the first check still create only one instance.
                    if (postDataPrepareHandle == null) {
                        postDataPrepareHandle = PostDataPrepareHandle()
                    }
                }
            }
            return postDataPrepareHandle!!
        }
    }
    enum class SellerProductDetailStatus(val status: Int, val description: String, val color: Int)

    /**
     * Codes "1" to "3" map to the Alipay, WeChat and bank card labels; any other string, including
     * an empty one, yields an empty label.
     */
    fun getPayType(type: String): String {
        when (type) {
            "1" -> return "支付宝"
            "2" -> return "微信"
            "3" -> return "银行卡"
        }
        return ""
    }

    /**
     * Codes 1 to 4 match getSellerProductDetailStatus below, so each color pairs with a label:
     * pending blue, approved green, rejected red, expired gray; unknown codes give Color.RED.
     */
    fun getSellerProductDetailStatusColor(status: Int): Int {
        when (status) {
            1 -> return Color.parseColor("#4d9ee0")
            2 -> return Color.parseColor("#4bc150")
            3 -> return Color.parseColor("#f34d33")
            4 -> return Color.parseColor("#999999")
        }
        return Color.RED
    }

    fun getSellerProductDetailStatus(status: Int): String {
        when (status) {
            1 -> return "待审核"
            2 -> return "已通过"
            3 -> return "未通过"
            4 -> return "失效"
        }
        return ""
    }

    /**
     * Only type 1 is labeled as a coupon source; every other value, including unknown ones, is
     * labeled as a withdrawal.
     */
    fun getSellerStreamSource(type:Int): String {
        when (type) {
            1 -> return "券"
        }
        return "提现"
    }

    fun getSellerStreamType(type:Int): String {
        when (type) {
            1 -> return "提现"
            2 -> return "收入"
        }
        return ""
    }

    fun getSellerWithdrawStreamStatus(type:Int): String {
        when (type) {
            1 -> return "提现中"
            2 -> return "已完成"
        }
        return ""
    }

}
