package com.rennono.user.myapplication

class LLog {
    companion object {
        /**
         * Uses the default tag LLogOther.
         */
        fun d(str: String?) {
            d("LLogOther", str)
        }

        // Logging is disabled; messages are discarded.
        @Synchronized
        fun d(tag: String?, str: String?) {
        }
    }


}
