/*
 * Declares one fetch, driven by a param map, that reports a nullable list of Login records.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.model.response.login.Login
import io.reactivex.disposables.Disposable

interface ListPenggunaRepository {
    fun getData(param: HashMap<String, String>, onResult: (status: Boolean, message: String, data: List<Login>?) -> Unit): Disposable
}
