/*
 * Fetches the AppVersion record from ApiClient.appVersion through handleReply, so onResult runs on
 * the main thread and data is null unless the server's status is true.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.model.response.AppVersion
import io.reactivex.disposables.Disposable

class AppVersionRepositoryImpl(private val apiClient: ApiClient) : AppVersionRepository {
    override fun getData(onResult: (isSuccess: Boolean, message: String, data: AppVersion?) -> Unit): Disposable =
        apiClient.appVersion().handleReply(onResult)
}
