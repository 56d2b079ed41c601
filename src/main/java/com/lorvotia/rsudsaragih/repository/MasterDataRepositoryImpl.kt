/*
 * Serves the agama, sukuras, pekerjaan, pendidikan, provinsi and kelurahan lists by passing each
 * ApiClient call through handleReply, so onResult runs on the main thread. Each method's return
 * type is inferred as the Disposable handleReply gives, and the List<T?> types allow null entries.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.model.response.DataItemKelurahan
import com.lorvotia.rsudsaragih.model.response.DataItemPekerjaan
import com.lorvotia.rsudsaragih.model.response.DataItemPendidikan
import com.lorvotia.rsudsaragih.model.response.DataItemProvinsi
import com.lorvotia.rsudsaragih.model.response.DataItemSukuRas

class MasterDataRepositoryImpl(private val apiClient: ApiClient) : MasterDataRepository {
    /**
     * The agama reply is read with DataItemPekerjaan, the same item model pekerjaan uses.
     */
    override fun agama(onResult: (isSuccess: Boolean, message: String, data: List<DataItemPekerjaan?>?) -> Unit) =
        apiClient.agama().handleReply(onResult)

    override fun sukuras(onResult: (isSuccess: Boolean, message: String, data: List<DataItemSukuRas?>?) -> Unit) =
        apiClient.sukuras().handleReply(onResult)

    override fun pekerjaan(onResult: (isSuccess: Boolean, message: String, data: List<DataItemPekerjaan?>?) -> Unit) =
        apiClient.pekerjaan().handleReply(onResult)

    override fun pendidikan(onResult: (isSuccess: Boolean, message: String, data: List<DataItemPendidikan?>?) -> Unit) =
        apiClient.pendidikan().handleReply(onResult)

    override fun provinsi(onResult: (isSuccess: Boolean, message: String, data: List<DataItemProvinsi?>?) -> Unit) =
        apiClient.provinsi().handleReply(onResult)

    /**
     * This overload passes nama on to ApiClient.kelurahan, while the one below calls the
     * parameterless ApiClient.kelurahan(); both report DataItemKelurahan lists.
     */
    override fun kelurahan(nama: String, onResult: (isSuccess: Boolean, message: String, data: List<DataItemKelurahan?>?) -> Unit) =
        apiClient.kelurahan(nama).handleReply(onResult)

    override fun kelurahan(onResult: (isSuccess: Boolean, message: String, data: List<DataItemKelurahan?>?) -> Unit) =
        apiClient.kelurahan().handleReply(onResult)
}
