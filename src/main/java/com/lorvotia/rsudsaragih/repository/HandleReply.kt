package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Response

/**
 * Reads a reply as ListPenggunaRepositoryImpl does (same texts), with onResult on the main thread:
 * status true gives the data, status false the server's message, an HTTP error or a throwable the
 * fixed texts.
 */
fun <T> Observable<Response<ApiResponse<T>>>.handleReply(onResult: (status: Boolean, message: String, data: T?) -> Unit): Disposable =
    subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            if (it.isSuccessful) {
                val resp = it.body()
                if (resp?.status!!) onResult(true, "${resp.message}", resp.data)
                else onResult(false, "${resp.message}", null)
            } else when (it.code()) {
                500 -> onResult(false, "Maaf Server sedang bermasalah silahkan coba beberapa menit lagi", null)
                400, 401, 403, 404, 501, 502, 503 -> onResult(false, "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet", null)
                else -> onResult(false, it.message(), null)
            }
        }, { throwable ->
            if (throwable.message.toString().contains("after 15000ms")) {
                onResult(false, "Maaf koneksi Anda tidak stabil, silahkan periksa koneksi Anda", null)
            } else {
                onResult(false, "Maaf periksa kembali koneksi Anda dan pastikan terhubung dengan jaringan Internet", null)
            }
        })
