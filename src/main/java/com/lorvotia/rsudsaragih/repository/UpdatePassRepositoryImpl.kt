/*
 * Sends param to ApiClient.updatePassword through handleReply; onResult runs on the main thread
 * and receives the Any? data unread.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiClient
import io.reactivex.disposables.Disposable

class UpdatePassRepositoryImpl(private val apiClient: ApiClient) : UpdatePassRepository {
    override fun saveData(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String, data: Any?) -> Unit): Disposable =
        apiClient.updatePassword(param).handleReply(onResult)
}
