package com.rennono.seller.fragment

enum class GoodsSubmitted(val status:Int) {
    ALL(0),//全部
    LOSE_EFFICACY(4),//已失效
    CHECK_PENDING(1),//审核中
    NOT_PASSED(3),//未通过
    ALREADY_PASSED(2),//已通过
    /**
     * Shares status 0 with ALL, so status alone cannot tell them apart.
     */
    SEARCH(0);//查询

}
