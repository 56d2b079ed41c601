package com.lorvotia.rsudsaragih.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Keeps every request this view model starts, and disposes them when it is cleared.
 */
open class BaseViewModel : ViewModel() {
    val event = MutableLiveData<Events>()
    val event2 = MutableLiveData<Events>()
    val event3 = MutableLiveData<Events>()

    private val disposables = CompositeDisposable()

    fun launch(job: () -> Disposable) {
        disposables.add(job())
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }
}
