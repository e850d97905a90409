package com.rennono.seller.fragment

/**
 * 礼品劵商品
 */
enum class GiftCertificateProducts(val status :String){
    ON_SALE("1"),//销售中
    HAVE_EXPIRED("2"),//已过期
    /**
     * Empty status means post() adds no status field to the request.
     */
    SEARCH("");//查询


}
