/*
 * Declares one call that sends the given param map and reports a status, a message and an optional
 * DataItemFirebase.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.model.response.DataItemFirebase
import io.reactivex.disposables.Disposable

interface FirebaseIDRepository {
    fun send(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String, data: DataItemFirebase?) -> Unit): Disposable
}
