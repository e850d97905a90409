/*
 * Answer listing message threads, each with an id, a title and its replies. Both lists start empty
 * rather than null, so callers can iterate over them without null checks.
 */
package com.rennono.seller.bean

class UserLeavewordsList : Base() {
    var data: List<DataBean> = ArrayList()

    class DataBean {
        var id: String = ""
        var title: String? = null
        var replyList: List<ReplyListBean> = ArrayList()

        class ReplyListBean {
            /**
             * 1 written by the shop, 2 by customer service.
             */
            var sendType: Int = 0
            var content: String? = null
        }
    }
}
