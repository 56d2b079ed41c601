/*
 * Declares the login call: parameters go in, a ResponseLogin or null comes out through the
 * callback, and a Disposable is returned.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.model.response.login.ResponseLogin
import io.reactivex.disposables.Disposable

interface LoginRepository {
    fun getData(param: HashMap<String, String>, onResult:(status:Boolean, message: String, data: ResponseLogin?)->Unit): Disposable
}
