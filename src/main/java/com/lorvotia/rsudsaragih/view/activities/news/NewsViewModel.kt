/*
 * Loads news lists from NewsRepository and publishes them through data, reporting progress on the
 * inherited event. Each load first marks event as busy with a loading message. The repository
 * callback then marks it done with the success flag and message.
 */
package com.lorvotia.rsudsaragih.view.activities.news

import androidx.lifecycle.MutableLiveData

import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.model.response.NewsItem
import com.lorvotia.rsudsaragih.repository.NewsRepository

class NewsViewModel(private val repository: NewsRepository) : BaseViewModel() {

    val data = MutableLiveData<List<NewsItem>>()

    fun getNews() {
        event.value = Events(true, null, "Mengambil data...")
        launch {
            repository.getData { success, message, result ->
                event.value = Events(false, success, message)
                if (result != null) {
                    // Null entries are dropped; when result itself is null, data keeps its
                    // previous list.
                    data.value = result.filterNotNull()
                }
            }
        }
    }

    /**
     * Follows the same flow as getNews but uses the repository's home call.
     */
    fun getNewsHome() {
        event.value = Events(true, null, "Mengambil data...")
        launch {
            repository.getDataHome { success, message, result ->
                event.value = Events(false, success, message)
                if (result != null) {
                    data.value = result.filterNotNull()
                }
            }
        }
    }

}
