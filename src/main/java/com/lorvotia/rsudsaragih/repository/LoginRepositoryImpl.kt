/*
 * Sends a login request built from a string map and reports the result through one callback
 * carrying a success flag, a user-facing message and the parsed reply. The request runs on an
 * IO-scheduler thread and the callback runs on the Android main thread, so the callback may touch
 * views. Replies split three ways: a 2xx body, known error codes with fixed Indonesian texts, or
 * the server's reason phrase. Transport errors get one of two connection texts.
 */
package com.lorvotia.rsudsaragih.repository

import android.util.Log
import com.lorvotia.rsudsaragih.data.remote.apiTokenLogin
import com.lorvotia.rsudsaragih.model.response.login.ResponseLogin
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LoginRepositoryImpl : LoginRepository {
    /**
     * param is passed to the login call unchanged, and data in the callback is non-null only when
     * the reply body's status is true.
     */
    override fun getData(
        param: HashMap<String, String>,
        onResult: (isSuccess: Boolean, message: String, data: ResponseLogin?) -> Unit
    ): Disposable {
        // Subscribing here starts the request at once. Disposing the returned Disposable drops a
        // callback that has not yet run.
        return apiTokenLogin().login(param)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Branches are tried in order, so any 2xx reply is read as a body before the code
                // checks run. 400, 401, 403, 404 and 501 to 503 share one connection text, while
                // 500 gets a server-busy text.
                when {
                    it.isSuccessful -> {
                        val resp = it.body()
                        // Logs only the reply's status under the tag "autolog", never the user's
                        // data or token. A null body logs "null".
                        Log.i("autolog", "resp: status=${resp?.status}")
                        // The server's status flag, not the HTTP code, decides success: a 200
                        // reply with status false still reports failure, passing the server's
                        // message and no data.
                        if (resp?.status!!) {
                            onResult(true, "${resp.message}", resp)
                        } else {
                            onResult(false, "${resp.message}", null)
                        }
                    }
                    it.code() == 400 -> {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    }
                    it.code() == 401 -> {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    }
                    it.code() == 403 -> {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    }
                    it.code() == 404 -> {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    }
                    it.code() == 500 -> {
                        onResult(
                            false,
                            "Maaf Server sedang bermasalah silahkan coba beberapa menit lagi",
                            null
                        )
                    }
                    it.code() == 501 -> {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    }
                    it.code() == 502 -> {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    }
                    it.code() == 503 -> {
                        onResult(
                            false,
                            "Maaf komunikasi dengan Server bermasalah, pastikan koneksi terhubung dengan jaringan Internet",
                            null
                        )
                    }
                    else -> {
                        // Codes not listed, such as 402 or 429, pass the reply's HTTP reason
                        // phrase through as the message.
                        onResult(false, it.message(), null)
                    }
                }
            },
                {
                    when {
                        // Transport errors are told apart by message text. Only a message
                        // containing that phrase gets the unstable-connection text, and an error
                        // with a null message falls to the general one.
                        it.message?.contains("after 15000ms") == true -> {
                            onResult(false, "Maaf koneksi Anda tidak stabil, silahkan periksa koneksi Anda", null)
                        }
                        else -> {
                            onResult(false, "Maaf periksa kembali koneksi Anda dan pastikan terhubung dengan jaringan Internet", null)
                        }
                    }
                }
            )
    }
}
