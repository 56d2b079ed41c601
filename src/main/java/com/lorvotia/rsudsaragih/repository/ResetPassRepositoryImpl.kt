/*
 * Resets a password through ApiClient.resetPassword and hands the reply to handleReply after a map
 * step, so onResult runs on the main thread with the ResponseUser as data.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.data.remote.ApiResponse
import com.lorvotia.rsudsaragih.model.response.user.ResponseUser
import io.reactivex.disposables.Disposable
import retrofit2.Response

class ResetPassRepositoryImpl(private val apiClient: ApiClient) : ResetPassRepository {
    /**
     * A failed HTTP reply is rebuilt with Response.error from its error body and raw response, so
     * handleReply still sees its status code and picks the matching text.
     */
    override fun saveData(param: HashMap<String, String>, onResult: (isSuccess: Boolean?, message: String?, data: ResponseUser?) -> Unit): Disposable =
        apiClient.resetPassword(param)
            // The reply is a ResponseUser itself: read it as the data of an ApiResponse.
            .map<Response<ApiResponse<ResponseUser>>> { if (it.isSuccessful) Response.success(it.body()?.let { body -> ApiResponse(body.status, body.message, body) }) else Response.error(it.errorBody()!!, it.raw()) }
            .handleReply(onResult)
}
