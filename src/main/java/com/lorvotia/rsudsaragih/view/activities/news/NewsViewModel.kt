package com.lorvotia.rsudsaragih.view.activities.news

import androidx.lifecycle.MutableLiveData

import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.model.response.NewsItem
import com.lorvotia.rsudsaragih.repository.NewsRepository

class NewsViewModel(private val repository: NewsRepository) : BaseViewModel() {

    val data = MutableLiveData<List<NewsItem>>()

    fun getNews() {
        // The loading event is shown first. The callback replaces it with the result flag and
        // message.
        event.value = Events(true, null, "Mengambil data...")
        launch {
            repository.getData { b, s, d ->
                event.value = Events(false, b, s)
                // data changes only when a list arrives, so a failed load keeps the previous
                // items.
                if (d != null) {
                    data.value = d.filterNotNull()
                }
            }
        }
    }

    fun getNewsHome() {
        event.value = Events(true, null, "Mengambil data...")
        launch {
            // This shares data with getNews, so whichever call finishes last decides the list.
            repository.getDataHome { b, s, d ->
                event.value = Events(false, b, s)
                if (d != null) {
                    data.value = d.filterNotNull()
                }
            }
        }
    }

}
