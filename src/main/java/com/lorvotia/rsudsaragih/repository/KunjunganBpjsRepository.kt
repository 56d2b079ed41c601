/*
 * Declares two calls that each take a param map: getData reports a DataBpjs list, and saveData
 * reports an untyped Any? payload.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.model.response.kunjungan_bpjs.DataBpjs
import io.reactivex.disposables.Disposable

interface KunjunganBpjsRepository {
    fun getData(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String, data: List<DataBpjs>?) -> Unit): Disposable
    fun saveData(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String, data: Any?) -> Unit): Disposable
}
