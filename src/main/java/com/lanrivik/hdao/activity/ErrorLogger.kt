/*
 * Serves as an RxJava error callback: it casts whatever it receives to Throwable and logs that
 * throwable's toString text at error level.
 */
package com.lanrivik.hdao.activity

import com.orhanobut.logger.Logger
import rx.functions.Action1

internal class ErrorLogger<T> : Action1<T> {

    companion object {
        val instance = ErrorLogger<Throwable>()
    }

    override fun call(t: T) {
        logError(t as Throwable)

    }

    private fun logError(throwable: Throwable) {
        Logger.e(throwable.toString())
    }
}
