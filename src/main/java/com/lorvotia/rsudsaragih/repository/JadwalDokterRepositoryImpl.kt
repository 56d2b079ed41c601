/*
 * Fetches the DataItemJadwalDokter list from ApiClient.jadwalDokter through handleReply, so
 * onResult runs on the main thread and the list is null on any failure.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.model.response.DataItemJadwalDokter
import io.reactivex.disposables.Disposable

class JadwalDokterRepositoryImpl(private val apiClient: ApiClient) : JadwalDokterRepository {
    override fun getData(onResult: (isSuccess: Boolean, message: String, data: List<DataItemJadwalDokter>?) -> Unit): Disposable =
        apiClient.jadwalDokter().handleReply(onResult)
}
