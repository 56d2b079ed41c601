/*
 * Contract that takes a string parameter map and reports success, a message and a PasienItem list
 * through onResult.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.model.response.pasien.PasienItem

import io.reactivex.disposables.Disposable

import java.util.HashMap

interface PasienLamaRepository {
    fun getData(
        param : HashMap<String,String>,
        onResult: (Boolean, String?, List<PasienItem>?) -> Unit
    ): Disposable
}
