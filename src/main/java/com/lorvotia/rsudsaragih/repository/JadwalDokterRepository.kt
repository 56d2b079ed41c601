/*
 * Declares one parameterless fetch of DataItemJadwalDokter records, reported by a status, a
 * message and a nullable list.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.model.response.DataItemJadwalDokter
import io.reactivex.disposables.Disposable

interface JadwalDokterRepository {
    fun getData(onResult: (isSuccess: Boolean, message: String, data: List<DataItemJadwalDokter>?) -> Unit): Disposable
}
