/*
 * Declares two fetches, one yielding AntrianItem lists and one yielding LiveAntrian2 lists, each
 * reporting through a status/message/data callback and returning a Disposable.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.model.response.AntrianItem
import com.lorvotia.rsudsaragih.model.response.LiveAntrian2
import io.reactivex.disposables.Disposable

interface LiveAntrianRepository {
    fun getData(onResult: (status:Boolean, message: String, data: List<AntrianItem>?)->Unit): Disposable
    fun getData2(onResult: (status:Boolean, message: String, data: List<LiveAntrian2>?)->Unit): Disposable
}
