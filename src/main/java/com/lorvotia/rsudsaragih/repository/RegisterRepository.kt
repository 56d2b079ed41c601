package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.view.activities.login.Password
import io.reactivex.disposables.Disposable

/** Registration of an account; on success the message carries the account's password. */
interface RegisterRepository {
    fun saveData(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String, data: Password?) -> Unit): Disposable
    fun saveDataReg(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String) -> Unit): Disposable
    fun saveDataPenggunaBaru(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String) -> Unit): Disposable
}
