/*
 * Maps each profile action to one ApiClient call (updateProfile, logout, hapusPengguna, cekBpjs)
 * run through handleReply, so onResult fires on the main thread. save, logout and hapus discard
 * the reply data, while checkBpjs forwards its Data, which is null unless the server's status is
 * true.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.model.response.bpjs2.Data

class ProfileRepositoryImpl(private val apiClient: ApiClient) : ProfileRepository {
    override fun save(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String) -> Unit) =
        apiClient.updateProfile(param).handleReply { isSuccess, message, _ -> onResult(isSuccess, message) }

    override fun logout(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String) -> Unit) =
        apiClient.logout(param).handleReply { isSuccess, message, _ -> onResult(isSuccess, message) }

    override fun hapus(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String) -> Unit) =
        apiClient.hapusPengguna(param).handleReply { isSuccess, message, _ -> onResult(isSuccess, message) }

    override fun checkBpjs(noBpjs: String, onResult: (isSuccess: Boolean, message: String, data: Data?) -> Unit) =
        apiClient.cekBpjs(noBpjs).handleReply(onResult)
}
