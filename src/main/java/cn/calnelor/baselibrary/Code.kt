package cn.calnelor.baselibrary

/**
 * The backend's answer codes.
 */
enum class Code(val code: Int) {
    SUCCESS(200),
    NOT_LOGGED_IN(401)
}
