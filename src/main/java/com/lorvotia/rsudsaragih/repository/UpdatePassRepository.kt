package com.lorvotia.rsudsaragih.repository

import io.reactivex.disposables.Disposable

/** Changes the session user's password (password_lama, password_baru, confirm_password_baru). */
interface UpdatePassRepository {
    fun saveData(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String, data: Any?) -> Unit): Disposable
}
