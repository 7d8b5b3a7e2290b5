/*
 * Wraps an SDK error enum as an exception. By default its message is the enum's toString and it is
 * never retryable; subclasses may override each of these.
 */
package com.calvodex.sdp.ondemand.iam

open class IAMKitException(
    val errorCode: Enum<*>,
) : Exception() {
    open fun getErrorMessage(): String {
        return getCode().toString()
    }

    open fun getCode(): Any? {
        return errorCode
    }

    open fun isRetryable(): Boolean {
        return false
    }
}
