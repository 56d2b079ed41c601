/*
 * Sends param to ApiClient.pasienLama through handleReply; onResult gets a PasienItem list on the
 * main thread, or null data with a message when the request fails.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.model.response.pasien.PasienItem
import io.reactivex.disposables.Disposable

class PasienLamaRepositoryImpl(private val apiClient: ApiClient) : PasienLamaRepository {
    override fun getData(param: HashMap<String, String>, onResult: (Boolean, String?, List<PasienItem>?) -> Unit): Disposable =
        apiClient.pasienLama(param).handleReply(onResult)
}
