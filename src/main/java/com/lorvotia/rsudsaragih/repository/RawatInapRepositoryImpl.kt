/*
 * Reads ApiClient.fasilitas through handleReply. Its non-null status and message fit the nullable
 * callback parameters, and data stays null unless the server's status is true.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.model.response.fasilitas.DataItemFasilitas
import io.reactivex.disposables.Disposable

class RawatInapRepositoryImpl(private val apiClient: ApiClient) : RawatInapRepository {
    override fun getData(onResult: (isSuccess: Boolean?, message: String?, data: List<DataItemFasilitas>?) -> Unit): Disposable =
        apiClient.fasilitas().handleReply(onResult)
}
