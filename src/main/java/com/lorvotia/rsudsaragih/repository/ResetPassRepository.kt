package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.model.response.user.ResponseUser
import io.reactivex.disposables.Disposable

/** Resets an account's password by RM or phone number; the message carries the new password. */
interface ResetPassRepository {
    fun saveData(param: HashMap<String, String>, onResult: (isSuccess: Boolean?, message: String?, data: ResponseUser?) -> Unit): Disposable
}
