/*
 * Sends registration requests through handleReply, so each runs on the io scheduler and reports on
 * the main thread. saveData and saveDataReg call the same register endpoint, while
 * saveDataPenggunaBaru calls registerPasienBaru.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.view.activities.login.Password
import io.reactivex.disposables.Disposable

class RegisterRepositoryImpl(private val apiClient: ApiClient) : RegisterRepository {
    /** Registers a patient already known to the hospital (found by PasienLamaRepository). */
    override fun saveData(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String, data: Password?) -> Unit): Disposable =
        apiClient.register(param).handleReply(onResult)

    /**
     * Same request as saveData, but the Password data is dropped and only status and message reach
     * onResult.
     */
    override fun saveDataReg(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String) -> Unit): Disposable =
        apiClient.register(param).handleReply { isSuccess, message, _ -> onResult(isSuccess, message) }

    /** Registers a new patient (name, phone, birth date, NIK). */
    override fun saveDataPenggunaBaru(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String) -> Unit): Disposable =
        apiClient.registerPasienBaru(param).handleReply { isSuccess, message, _ -> onResult(isSuccess, message) }
}
