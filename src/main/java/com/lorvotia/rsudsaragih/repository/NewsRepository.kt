/*
 * Declares two callback-style news fetches that each return a Disposable and report a flag, a
 * message and a nullable NewsItem list.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.model.response.NewsItem
import io.reactivex.disposables.Disposable

interface NewsRepository {
    fun getData(onResult: (isSuccess: Boolean, message: String, data: List<NewsItem?>?) -> Unit):Disposable
    fun getDataHome(onResult: (isSuccess: Boolean, message: String, data: List<NewsItem?>?) -> Unit):Disposable
}
