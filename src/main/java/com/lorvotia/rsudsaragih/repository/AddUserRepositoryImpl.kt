/*
 * Sends add-user requests through handleReply: tambahPengguna for an existing patient and
 * tambahPasienBaru for a new one. Both discard the reply data and report status and message on the
 * main thread.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiClient

class AddUserRepositoryImpl(private val apiClient: ApiClient) : AddUserRepository {
    override fun register(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String) -> Unit) =
        apiClient.tambahPengguna(param).handleReply { isSuccess, message, _ -> onResult(isSuccess, message) }

    override fun registerPasienBaru(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String) -> Unit) =
        apiClient.tambahPasienBaru(param).handleReply { isSuccess, message, _ -> onResult(isSuccess, message) }
}
