package com.rennono.seller.bean

/**
 * The backend's answer envelope.
 */
open class Base {
    var code: Int = 0
    var desc: String? = null
}
