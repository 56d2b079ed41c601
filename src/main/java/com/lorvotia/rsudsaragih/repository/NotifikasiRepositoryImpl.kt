/*
 * Fetches three notification resources through ApiClient and turns each HTTP outcome into a single
 * onResult call carrying a success flag, a message and an optional payload. Each method runs the
 * ApiClient call on the IO scheduler and observes on the Android main thread, so network work
 * stays off the UI thread while onResult runs on the main thread. A successful HTTP response is
 * checked a second time through the body's status field. Failed HTTP codes and thrown errors
 * become fixed Indonesian user-facing messages. The returned Disposable lets the caller cancel the
 * request, and no state is shared between calls.
 */
package com.lorvotia.rsudsaragih.repository

import android.util.Log

import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.model.response.ResponseBannerPoliSyaraf

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Holds no state besides apiClient, so the three methods can be called in any order or at the same
 * time. Each call is its own subscription.
 */
class
NotifikasiRepositoryImpl(
    private val apiClient: ApiClient
) : NotifikasiRepository {
    // Reports appointment notifications. It calls onResult(true, message, data) when the server's
    // status is true and onResult(false, message, null) in every other case, so false always comes
    // with a null third argument. Dispose the returned Disposable when the caller goes away, or
    // onResult may still fire on the main thread afterwards.
    override fun notifikasiAppointment(
        onResult: (Boolean, String?, String?) -> Unit
    ): Disposable =

        apiClient.notifikasiAppointment()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    // Reached only for codes 200–299 (isSuccessful), so the body is the parsed
                    // success payload.
                    val responseAppointment = response.body()
                    // Expects a non-null body with a non-null status, and !! throws otherwise.
                    // RxJava sends an exception thrown inside this lambda to the error lambda
                    // below, which then reports a connection message.
                    if (responseAppointment?.status!!) {
                        // Server-level success: the message is forwarded as text and data is
                        // passed through as the payload. If message is null, toString() gives the
                        // text "null" rather than a null.
                        onResult(
                            true,
                            responseAppointment.message.toString(),
                            responseAppointment.data
                        )
                    } else {
                        // The HTTP call succeeded but status is false, so the server's own message
                        // is shown and no payload is given.
                        onResult(false, responseAppointment.message.toString(), null)
                    }
                } else {
                    // Non-2xx codes map as follows: 400, 401, 403, 404, 501, 502 and 503 all get
                    // the same check-your-connection text, and 500 alone gets the server-busy,
                    // try-again-later text. Any other code, for example 418, falls through to
                    // response.message().
                    if (response.code() == 400) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else if (response.code() == 401) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else if (response.code() == 403) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else if (response.code() == 404) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else if (response.code() == 500) {
                        // 500 is the only code whose message blames the server rather than the
                        // user's connection.
                        onResult(
                            false,
                            "Maaf Server sedang bermasalah silahkan coba beberapa menit lagi",
                            null
                        )
                    } else if (response.code() == 501) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else if (response.code() == 502) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else if (response.code() == 503) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else {
                        // Unlisted codes pass on the raw reason phrase from the HTTP status line,
                        // without translation.
                        onResult(false, response.message(), null)
                    }
                }
            }, { error ->
                if (error.message?.contains("after 15000ms") == true) {
                    // Errors with no HTTP response end up here. A message containing "after
                    // 15000ms" gets the unstable-connection text. A null error message fails the
                    // == true check and takes the else branch.
                    onResult(false, "Maaf koneksi Anda tidak stabil, silahkan periksa koneksi Anda", null)
                } else {
                    // Every other error, including an exception thrown from the success lambda,
                    // gets the generic check-your-connection text.
                    onResult(false, "Maaf periksa kembali koneksi Anda dan pastikan terhubung dengan jaringan Internet", null)
                }
            })

    // Follows the same flow and message mapping as notifikasiAppointment, applied to
    // apiClient.notifikasiKlinikAnak(). When status is true, data is passed as the payload.
    override fun notifikasiKlinikAnak(onResult: (Boolean, String?, String?) -> Unit): Disposable =
        apiClient.notifikasiKlinikAnak()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    val responseKlinikAnak = response.body()
                    // Same precondition as above: a null body or status throws and ends in the
                    // error lambda's generic message.
                    if (responseKlinikAnak?.status!!) {
                        onResult(
                            true,
                            responseKlinikAnak.message.toString(),
                            responseKlinikAnak.data
                        )
                    } else {
                        onResult(false, responseKlinikAnak.message.toString(), null)
                    }
                } else {
                    // Same code table as above. Only 500 differs among the listed codes, and
                    // unlisted codes fall back to response.message().
                    if (response.code() == 400) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else if (response.code() == 401) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else if (response.code() == 403) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else if (response.code() == 404) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else if (response.code() == 500) {
                        onResult(
                            false,
                            "Maaf Server sedang bermasalah silahkan coba beberapa menit lagi",
                            null
                        )
                    } else if (response.code() == 501) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else if (response.code() == 502) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else if (response.code() == 503) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else {
                        onResult(false, response.message(), null)
                    }
                }
            }, { error ->
                if (error.message?.contains("after 15000ms") == true) {
                    // Same "after 15000ms" substring check as the appointment method.
                    onResult(false, "Maaf koneksi Anda tidak stabil, silahkan periksa koneksi Anda", null)
                } else {
                    onResult(false, "Maaf periksa kembali koneksi Anda dan pastikan terhubung dengan jaringan Internet", null)
                }
            })

    // Sends namaPasien and nomorRm to the banner endpoint. Unlike the other two methods, a success
    // passes the whole ResponseBannerPoliSyaraf body as the payload rather than one data field.
    override fun notifikasiBannerPoliSyaraf(
        namaPasien: String,
        nomorRm: String,
        onResult: (Boolean, String?, ResponseBannerPoliSyaraf?) -> Unit
    ): Disposable =
        apiClient.notifikasiBannerPoliSyaraf(namaPasien, nomorRm)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.isSuccessful) {
                    val responseBanner = response.body()
                    // Same non-null status precondition, and a throw here also goes to the error
                    // lambda.
                    if (responseBanner?.status!!) {
                        // Passes responseBanner itself, so the message and the payload come from
                        // one object.
                        onResult(
                            true,
                            responseBanner.message.toString(),
                            responseBanner
                        )
                    } else {
                        // Reports false with the server's message and no body object.
                        onResult(false, responseBanner.message.toString(), null)
                    }
                } else {
                    // Same status-code mapping as the other methods: 500 gets the server-busy text
                    // and the other listed codes get the connection text.
                    if (response.code() == 400) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else if (response.code() == 401) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else if (response.code() == 403) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else if (response.code() == 404) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else if (response.code() == 500) {
                        onResult(
                            false,
                            "Maaf Server sedang bermasalah silahkan coba beberapa menit lagi",
                            null
                        )
                    } else if (response.code() == 501) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else if (response.code() == 502) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else if (response.code() == 503) {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    } else {
                        onResult(false, response.message(), null)
                    }
                }
            }, { error ->
                Log.d("TAG", "notifikasiBannerPoliSyaraf: $error")
                // The throwable is logged at debug level before mapping, which the other two
                // methods do not do. The mapping itself is the same timeout-substring check.
                if (error.message?.contains("after 15000ms") == true) {
                    onResult(false, "Maaf koneksi Anda tidak stabil, silahkan periksa koneksi Anda", null)
                } else {
                    // Any error that is not a timeout, including one from the success lambda, ends
                    // here.
                    onResult(false, "Maaf periksa kembali koneksi Anda dan pastikan terhubung dengan jaringan Internet", null)
                }
            })
}
