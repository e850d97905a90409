/*
 * Holds an item's expanded flag and its visibility value.
 */
package com.rennono.seller.thirdParty.bbs.ui.item

class State(
        var isExpand: Boolean, var visibility: Int)
