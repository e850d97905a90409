/*
 * Describes one settings row whose layout kind depends on which constructor builds it. The
 * no-argument constructor leaves type as DIVIDER. The other constructors fill the text fields and
 * set type to LEFTTEXT_RIGHTTEXT, LEFTTEXT_RIGHTTEXTICON, LEFTTEXT_INTO or ONLY_TEXT, and a view
 * can switch on that type.
 */
package com.rennono.seller.bean

import android.support.annotation.DrawableRes
import android.text.SpannableString

class SettingItem{
    var leftText: String? = null
    var rightText: String? = null
    var leftSpannableString: SpannableString? = null
    @DrawableRes
    var rightTextDrawableRight: Int = 0
    var into: Boolean = true

    constructor()

    constructor(leftText: String?, rightText: String?, @DrawableRes rightTextDrawableRight: Int = 0) {
        this.leftText = leftText
        this.rightText = rightText
        this.rightTextDrawableRight = rightTextDrawableRight
        // A drawable id of 0 means no icon. So SettingItem("a", "b") gets LEFTTEXT_RIGHTTEXT, and
        // any nonzero id gets LEFTTEXT_RIGHTTEXTICON.
        if (rightTextDrawableRight == 0) type = Type.LEFTTEXT_RIGHTTEXT
        else type = Type.LEFTTEXT_RIGHTTEXTICON
    }

    constructor(leftText: String?, into: Boolean = true) {
        this.leftText = leftText
        this.into = into
        type = Type.LEFTTEXT_INTO
    }

    constructor(leftSpannableString: SpannableString){
        this.into = true
        this.type = Type.ONLY_TEXT
        this.leftSpannableString = leftSpannableString
    }

    /**
     * This initializer runs before every constructor body even though it sits below them, so each
     * constructor's assignment overrides DIVIDER.
     */
    var type: Type = Type.DIVIDER

    enum class Type {
        LEFTTEXT_RIGHTTEXT,
        LEFTTEXT_RIGHTTEXTICON,
        LEFTTEXT_INTO,
        DIVIDER,
        ONLY_TEXT
    }
}
