/*
 * Declares three requests whose callbacks have nullable messages. The first two report a String as
 * data; notifikasiBannerPoliSyaraf takes namaPasien and nomorRm and reports a
 * ResponseBannerPoliSyaraf.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.model.response.ResponseBannerPoliSyaraf
import io.reactivex.disposables.Disposable

interface NotifikasiRepository {
    fun notifikasiAppointment(onResult: (Boolean, String?, String?) -> Unit): Disposable
    fun notifikasiKlinikAnak(onResult: (Boolean, String?, String?) -> Unit): Disposable
    fun notifikasiBannerPoliSyaraf(namaPasien: String, nomorRm: String, onResult: (Boolean, String?, ResponseBannerPoliSyaraf?) -> Unit): Disposable
}
