/*
 * Fetches two kinds of list data from the remote API, one through notifantrian and one through
 * liveantrian2, and hands each result to a caller-supplied callback. Both methods follow the same
 * pipeline: the request runs on the io scheduler, the response is observed on the Android main
 * thread, and a response or error is mapped to a status flag, a user-facing message and an
 * optional list. The two methods share only the injected ApiClient, and each returns its own
 * Disposable.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.model.response.AntrianItem
import com.lorvotia.rsudsaragih.model.response.LiveAntrian2
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LiveAntrianRepositoryImpl(private val apiClient : ApiClient): LiveAntrianRepository {
    override fun getData(onResult: (status: Boolean, message: String, data: List<AntrianItem>?) -> Unit): Disposable {
        // Subscribing here starts the request at once. If the caller disposes the returned
        // Disposable before the response arrives, onResult is never called.
        return apiClient.notifantrian().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                       if (it.isSuccessful){
                           val resp = it.body()
                           // With status true, the data is copied into a new mutable list, or null
                           // is passed if the body had no data. A true status therefore does not
                           // guarantee a non-null list.
                           if (resp?.status!!){
                               onResult(true, "${resp.message}", resp.data?.toMutableList())
                           }else{
                               onResult(false, "${resp.message}", null)
                           }

                       }else {
                           // For non-2xx codes, 500 alone gets its own message. The seven codes
                           // 400, 401, 403, 404, 501, 502 and 503 all get the same connection
                           // message, and an unlisted code such as 409 falls through to the HTTP
                           // reason phrase.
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
                    // Thrown errors bypass the status-code table, and only their text is checked.
                    // An error whose message contains "after 15000ms" gets the unstable-connection
                    // message. A null message is turned into the string "null", which falls to the
                    // generic message.
                    throwable.message.toString().contains("after 15000ms") -> {
                        onResult(false, "Maaf koneksi Anda tidak stabil, silahkan periksa koneksi Anda", null)
                    }
                    else -> {
                        onResult(false, "Maaf periksa kembali koneksi Anda dan pastikan terhubung dengan jaringan Internet", null)
                    }
                }
            })
    }

    /**
     * This method follows the same flow as getData but calls liveantrian2 and is typed for
     * LiveAntrian2 items. Any change to the message mapping has to be made in both methods to keep
     * them consistent.
     */
    override fun getData2(onResult: (status: Boolean, message: String, data: List<LiveAntrian2>?) -> Unit): Disposable {
        return apiClient.liveantrian2().subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isSuccessful){
                    val resp = it.body()
                    // As in getData, a null body message reaches the callback as the literal text
                    // "null" because of the string template.
                    if (resp?.status!!){
                        onResult(true, "${resp.message}", resp.data?.toMutableList())
                    }else{
                        onResult(false, "${resp.message}", null)
                    }
                }else {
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
