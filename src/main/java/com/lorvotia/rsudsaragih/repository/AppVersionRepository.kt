/*
 * Declares one fetch of the AppVersion record, reported through a status, message and nullable
 * data callback.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.model.response.AppVersion
import io.reactivex.disposables.Disposable

interface AppVersionRepository {
    fun getData(onResult: (isSuccess: Boolean, message: String, data: AppVersion?) -> Unit): Disposable
}
