/*
 * Posts param to ApiClient.firebaseID through handleReply; onResult runs on the main thread and
 * gets the DataItemFirebase only when the server's status is true, otherwise null.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.model.response.DataItemFirebase
import io.reactivex.disposables.Disposable

class FirebaseIDRepositoryImpl(private val apiClient: ApiClient) : FirebaseIDRepository {
    override fun send(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String, data: DataItemFirebase?) -> Unit): Disposable =
        apiClient.firebaseID(param).handleReply(onResult)
}
