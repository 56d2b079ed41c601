/*
 * Declares callback-style lookups for reference lists. Each returns a Disposable and reports a
 * success flag, a message and a nullable list whose entries may also be null.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.model.response.DataItemKelurahan
import com.lorvotia.rsudsaragih.model.response.DataItemPekerjaan
import com.lorvotia.rsudsaragih.model.response.DataItemPendidikan
import com.lorvotia.rsudsaragih.model.response.DataItemProvinsi
import com.lorvotia.rsudsaragih.model.response.DataItemSukuRas
import io.reactivex.disposables.Disposable

interface MasterDataRepository {
    fun agama(
        onResult: (
            isSuccess: Boolean, message: String, data: List<DataItemPekerjaan?>?) -> Unit
    ): Disposable

    fun sukuras(
        onResult: (
            isSuccess: Boolean, message: String, data: List<DataItemSukuRas?>?) -> Unit
    ): Disposable

    fun pekerjaan(
        onResult: (
            isSuccess: Boolean, message: String, data: List<DataItemPekerjaan?>?) -> Unit
    ): Disposable

    fun pendidikan(
        onResult: (
            isSuccess: Boolean, message: String, data: List<DataItemPendidikan?>?) -> Unit
    ): Disposable

    fun provinsi(
        onResult: (
            isSuccess: Boolean, message: String, data: List<DataItemProvinsi?>?) -> Unit
    ): Disposable

    /**
     * This overload takes a nama string ahead of the callback.
     */
    fun kelurahan(
        nama: String,
        onResult: (
            isSuccess: Boolean, message: String, data: List<DataItemKelurahan?>?) -> Unit
    ): Disposable

    /**
     * The same callback type as the overload above, without the nama argument, so callers pick the
     * overload by whether they pass a name.
     */
    fun kelurahan(
        onResult: (
            isSuccess: Boolean, message: String, data: List<DataItemKelurahan?>?) -> Unit
    ): Disposable
}
