/*
 * Fetches the DataItemKamarKosong list from ApiClient.kamarKosong through handleReply, so onResult
 * runs on the main thread and the list is null on any failure.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.model.response.DataItemKamarKosong
import io.reactivex.disposables.Disposable

class KamarKosongRepositoryImpl(private val apiClient: ApiClient) : KamarKosongRepository {
    override fun getData(onResult: (isSuccess: Boolean, message: String, data: List<DataItemKamarKosong>?) -> Unit): Disposable =
        apiClient.kamarKosong().handleReply(onResult)
}
