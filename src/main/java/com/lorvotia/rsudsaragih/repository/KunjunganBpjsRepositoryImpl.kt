/*
 * getData sends param to cariRujukanBpjs and saveData sends it to kunjunganBpjs, both through
 * handleReply. Results arrive on the main thread, with data null unless the server's status is
 * true, and saveData passes its Any? data on without reading it.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.model.response.kunjungan_bpjs.DataBpjs
import io.reactivex.disposables.Disposable

class KunjunganBpjsRepositoryImpl(private val apiClient: ApiClient) : KunjunganBpjsRepository {
    override fun getData(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String, data: List<DataBpjs>?) -> Unit): Disposable =
        apiClient.cariRujukanBpjs(param).handleReply(onResult)

    override fun saveData(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String, data: Any?) -> Unit): Disposable =
        apiClient.kunjunganBpjs(param).handleReply(onResult)
}
