/*
 * Groups shared-preference keys with their default values. Each nested class holds a key string
 * and a matching default in its companion object, and the private constructor leaves the outer
 * class as a namespace only.
 */
package com.rennono.seller

class SharePreferKey private constructor() {

    class REMEMBER_PASSWORD {
        companion object {
            const val key = "REMEMBER_PASSWORD"
            const val defaultValue = true
        }
    }

    class USER_MOBILE {
        companion object {
            /**
             * The stored key has a _KEY suffix that the class name lacks, so read it through key
             * rather than the class name.
             */
            const val key = "USER_MOBILE_KEY"
            const val defaultValue = ""
        }
    }

    class USER_PASSWORD {
        companion object {
            const val key = "USER_PASSWORD_KEY"
            const val defaultValue = ""
        }
    }

    class LAST_VERSION_CODE {
        companion object {
            const val key = "LAST_VERSION_CODE_KEY"
            /**
             * This default is an Int, so it pairs with the integer preference accessors.
             */
            const val defaultValue = 0
        }
    }

    class IS_FIRST_USE {
        companion object {
            const val key = "IS_FIRST_USE_KEY"
            const val defaultValue = true
        }
    }
}
