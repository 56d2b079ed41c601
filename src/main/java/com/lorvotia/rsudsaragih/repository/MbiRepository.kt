/*
 * Declares three server calls that each return a Disposable. check and homeInfo report a flag, a
 * message and data, while messageAPS reports only a flag and nullable text.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.model.response.home.Home
import com.lorvotia.rsudsaragih.model.response.user.ResponseUser
import io.reactivex.disposables.Disposable

interface MbiRepository {
    fun check(param: String, onResult: (isSuccess: Boolean, message: String, data: ResponseUser?) -> Unit): Disposable
    fun messageAPS(onResult: (isSuccess: Boolean, data: String?) -> Unit): Disposable
    fun homeInfo(onResult: (isSuccess: Boolean, message: String, data: Home?) -> Unit): Disposable
}
