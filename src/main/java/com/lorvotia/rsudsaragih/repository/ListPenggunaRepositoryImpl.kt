/*
 * Fetches a user list from the remote API with the given request parameters and reports the
 * outcome through a callback instead of returning data. The request runs on the io scheduler, and
 * its outcome is delivered on the Android main thread. Each branch ends in an onResult call
 * carrying either the list or a message chosen from the HTTP status or the thrown error.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.model.response.login.Login
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class ListPenggunaRepositoryImpl(private val apiClient: ApiClient): ListPenggunaRepository {
    override fun getData(
        param: HashMap<String, String>,
        onResult: (status: Boolean, message: String, data: List<Login>?) -> Unit
    ): Disposable {
        // The request starts as soon as getData is called. Disposing the returned Disposable
        // before the response arrives means onResult is not called.
        return apiClient.listPengguna(param).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccessful){
                    val resp = it.body()
                    // Inside a 2xx response, the body's status flag decides success. The data is
                    // copied into a new list, and a null data field is passed on as null even when
                    // status is true.
                    if (resp?.status!!){
                        onResult(true, "${resp.message}", resp.data?.toMutableList())
                    }else{
                        onResult(false, "${resp.message}", null)
                    }
                }else{
                    // Only 500 gets its own message. Codes 400, 401, 403, 404, 501, 502 and 503
                    // share one connection message, and any other non-2xx code, such as 429,
                    // passes the HTTP reason phrase from message().
                    if (it.code() == 400){
                        onResult(false, "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet", null)
                    }else if (it.code() == 401){
                        onResult(false, "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet", null)
                    }else if (it.code() == 403){
                        onResult(false, "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet", null)
                    }else if (it.code() == 404){
                        onResult(false, "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet", null)
                    }else if (it.code() == 500){
                        onResult(false, "Maaf Server sedang bermasalah silahkan coba beberapa menit lagi", null)
                    }else if (it.code() == 501){
                        onResult(false, "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet", null)
                    }else if (it.code() == 502){
                        onResult(false, "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet", null)
                    }else if (it.code() == 503){
                        onResult(false, "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet", null)
                    }else{
                        onResult(false, it.message(), null)
                    }

                }
            },{throwable ->
                when {
                    // A thrown error is classified only by its text. A null message becomes the
                    // string "null" through toString(), so it falls to the else branch.
                    throwable.message.toString().contains("after 15000ms") -> {
                        onResult(false, "Maaf koneksi Anda tidak stabil, silahkan periksa koneksi Anda", null)
                    }
                    else -> {
                        onResult(false, "Maaf periksa kembali koneksi Anda dan pastikan terhubung dengan jaringan Internet", null)
                    }
                }
            })
    }
}
