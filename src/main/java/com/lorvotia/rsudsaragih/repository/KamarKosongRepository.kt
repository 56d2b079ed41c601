/*
 * Declares one parameterless fetch of DataItemKamarKosong records, reported by a status, a message
 * and a nullable list.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.model.response.DataItemKamarKosong
import io.reactivex.disposables.Disposable

interface KamarKosongRepository {
    fun getData(onResult: (isSuccess: Boolean, message: String, data: List<DataItemKamarKosong>?) -> Unit): Disposable
}
