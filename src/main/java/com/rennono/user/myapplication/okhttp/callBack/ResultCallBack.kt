package com.rennono.user.myapplication.okhttp.callBack

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Receives one request's answer, parsed by Gson into T, or an error hint.
 */
abstract class ResultCallBack<T> {
    abstract fun success(t: T)

    abstract fun error(msg: String)

    /**
     * The type argument that a subclass gives, which Gson builds.
     */
    fun getTemplateType(): Type {
        return (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0]
    }
}
