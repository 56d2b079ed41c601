/*
 * Declares one fetch of DataItemFasilitas records; unlike most repositories here, its status and
 * message are nullable.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.model.response.fasilitas.DataItemFasilitas
import io.reactivex.disposables.Disposable

interface RawatInapRepository {
    fun getData(onResult: (isSuccess: Boolean?, message: String?, data: List<DataItemFasilitas>?) -> Unit): Disposable
}
