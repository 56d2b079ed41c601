/*
 * Declares save, logout and hapus, which take a param map and report only status and message.
 * checkBpjs sends a BPJS number and reports the bpjs2 Data model.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.model.response.bpjs2.Data
import io.reactivex.disposables.Disposable

interface ProfileRepository {
    fun save(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String) -> Unit): Disposable

    fun logout(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String) -> Unit): Disposable

    fun hapus(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String) -> Unit): Disposable

    fun checkBpjs(noBpjs: String, onResult: (isSuccess: Boolean, message: String, data: Data?) -> Unit): Disposable
}
