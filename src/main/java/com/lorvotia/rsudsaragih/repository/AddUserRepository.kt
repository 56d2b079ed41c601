package com.lorvotia.rsudsaragih.repository

import io.reactivex.disposables.Disposable

interface AddUserRepository {
    /** Adds an old patient (found by its RM number) as a user of the account. */
    fun register(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String) -> Unit): Disposable

    /** Adds a new patient as a user of the account. */
    fun registerPasienBaru(param: HashMap<String, String>, onResult: (isSuccess: Boolean, message: String) -> Unit): Disposable
}
