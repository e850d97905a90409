/*
 * Answer carrying one product, with the same fields as a ProductList entry.
 */
package com.rennono.seller.bean

class ProductDetail : Base() {
    var data: ProductList.DataBean? = null
}
