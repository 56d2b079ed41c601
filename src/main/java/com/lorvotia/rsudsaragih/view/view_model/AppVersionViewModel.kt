package com.lorvotia.rsudsaragih.view.view_model

import androidx.lifecycle.MutableLiveData
import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.model.response.AppVersion
import com.lorvotia.rsudsaragih.repository.AppVersionRepository

/**
 * Asks the server for the newest version of the app; MbiActivity compares it with its own.
 */
class AppVersionViewModel(private val appVersionRepository: AppVersionRepository) : BaseViewModel() {

    val data = MutableLiveData<AppVersion?>()

    fun getData() {
        event.value = Events(true)
        launch {
            appVersionRepository.getData { isSuccess, message, version ->
                event.value = Events(false, isSuccess, message)
                if (version != null) data.value = version
            }
        }
    }
}
