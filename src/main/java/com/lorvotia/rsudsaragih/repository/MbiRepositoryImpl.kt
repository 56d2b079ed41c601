/*
 * Wraps three ApiClient requests in one pattern: the request runs on an IO-scheduler thread, the
 * result comes back on the Android main thread, and the subscription's Disposable is returned so
 * the caller can drop a pending callback. check and homeInfo turn the HTTP reply into a success
 * flag, a user-facing Indonesian message and parsed data. They use the server's status field for
 * 2xx replies, fixed texts for known error codes and two connection texts for transport errors.
 * messageAPS reports only a flag and the server's message text.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.model.response.home.Home
import com.lorvotia.rsudsaragih.model.response.user.ResponseUser
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * All requests go through the injected apiClient, and the class keeps no other state, so calls do
 * not affect one another.
 */
class MbiRepositoryImpl(private val apiClient: ApiClient) : MbiRepository {
    /**
     * param goes to apiClient.pengguna unchanged. On a true status the callback receives the whole
     * ResponseUser; otherwise it gets null data.
     */
    override fun check(
        param: String,
        onResult: (isSuccess: Boolean, message: String, data: ResponseUser?) -> Unit
    ): Disposable {
        // Subscribing starts the request immediately, and the callback runs later, asynchronously,
        // on the main thread.
        val disposable =
            apiClient.pengguna(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Order matters: any 2xx reply is read as a body before the code checks run,
                    // so only non-2xx replies reach the per-code branches.
                    when {
                        it.isSuccessful -> {
                            val resp = it.body()

                            // Success depends on the body's status flag, not just the HTTP code,
                            // so a 200 reply with status false gives isSuccess false plus the
                            // server's message. A null message in the body is rendered as the text
                            // "null".
                            if (resp?.status!!) {
                                onResult(true, "${resp.message}", resp)
                            } else {
                                onResult(false, "${resp.message}", null)
                            }
                        }
                        // 400, 401, 403 and 404 all yield the same connection-problem text, which
                        // is also used for 501 to 503.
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
                        // 500 is the one code with a distinct text, which asks the user to try
                        // again in a few minutes.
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
                            // Any other non-2xx code, such as 405 or 429, passes the reply's HTTP
                            // reason phrase through as the message.
                            onResult(false, it.message(), null)
                        }
                    }
                },
                    {
                        // Transport errors are told apart by message text, and only a message
                        // containing "after 15000ms" selects the unstable-connection text. A null
                        // message makes the ?. call yield null, which is not equal to true, so it
                        // takes the general branch.
                        when {
                            it.message?.contains("after 15000ms") == true -> {
                                onResult(
                                    false,
                                    "Maaf koneksi Anda tidak stabil, silahkan periksa koneksi Anda",
                                    null
                                )
                            }
                            else -> {
                                onResult(
                                    false,
                                    "Maaf periksa kembali koneksi Anda dan pastikan terhubung dengan jaringan Internet",
                                    null
                                )
                            }
                        }
                    }
                )
        // The caller must dispose this when the result is no longer wanted; otherwise the callback
        // still runs once the reply arrives.
        return disposable
    }

    /**
     * Handled the same way as check, except the request takes no argument and success passes the
     * body's data field rather than the whole reply.
     */
    override fun homeInfo(onResult: (isSuccess: Boolean, message: String, data: Home?) -> Unit): Disposable {
        val disposable =
            apiClient.homeInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    when {
                        it.isSuccessful -> {
                            val resp = it.body()
                            // A true status hands over resp.data, so the caller sees only the Home
                            // part, while the message still comes from the outer reply.
                            if (resp?.status!!) {
                                onResult(true, "${resp.message}", resp.data)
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
                            onResult(false, it.message(), null)
                        }
                    }
                },
                    {
                        when {
                            it.message?.contains("after 15000ms") == true -> {
                                onResult(
                                    false,
                                    "Maaf koneksi Anda tidak stabil, silahkan periksa koneksi Anda",
                                    null
                                )
                            }
                            else -> {
                                onResult(
                                    false,
                                    "Maaf periksa kembali koneksi Anda dan pastikan terhubung dengan jaringan Internet",
                                    null
                                )
                            }
                        }
                    }
                )
        return disposable
    }

    /**
     * Reports only a success flag and text: the data argument carries the server's message, and
     * there is no separate message string.
     */
    override fun messageAPS(onResult: (isSuccess: Boolean, data: String?) -> Unit): Disposable {
        val disposable =
            apiClient.messageAPS()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Only 2xx replies are inspected. Every non-2xx reply, whatever its code,
                    // gives onResult(false, null) with no per-code text.
                    when {
                        it.isSuccessful -> {
                            val resp = it.body()
                            if (resp?.status!!) {
                                when {
                                    // This check is narrower than isSuccessful because only
                                    // exactly 200 counts. A 201 reply with status true still
                                    // reports false with null data.
                                    it.code() == 200 -> {
                                        // The message is wrapped in a template, so a null message
                                        // arrives as the text "null" rather than as a null value.
                                        onResult(true, "${resp.message}")
                                    }
                                    else -> {
                                        onResult(false, null)
                                    }
                                }
                            }
                        }
                        else -> {
                            onResult(false, null)
                        }
                    }
                },
                    {
                        // errors are ignored
                    }
                )
        return disposable
    }

}
