/*
 * Fetches NewsItem lists from two endpoints, news for getData and newsHome for getDataHome. Both
 * go through handleReply, so onResult runs on the main thread and list entries may be null.
 */
package com.lorvotia.rsudsaragih.repository

import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.model.response.NewsItem
import io.reactivex.disposables.Disposable

class NewsRepositoryImpl(private val apiClient: ApiClient) : NewsRepository {
    override fun getData(onResult: (isSuccess: Boolean, message: String, data: List<NewsItem?>?) -> Unit): Disposable =
        apiClient.news().handleReply(onResult)

    override fun getDataHome(onResult: (isSuccess: Boolean, message: String, data: List<NewsItem?>?) -> Unit): Disposable =
        apiClient.newsHome().handleReply(onResult)
}
