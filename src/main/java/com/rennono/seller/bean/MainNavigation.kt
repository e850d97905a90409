/*
 * Holds one navigation entry's title and drawable resource id, both mutable.
 */
package com.rennono.seller.bean

import android.support.annotation.DrawableRes

class MainNavigation(var title: String, @DrawableRes var drawableRes: Int)
