/*
 * Loads the account's users into dataUser and reports on eventUser.
 */
package com.lorvotia.rsudsaragih.view.view_model

import androidx.lifecycle.MutableLiveData
import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.model.response.login.Login
import com.lorvotia.rsudsaragih.repository.ListPenggunaRepository

/** The users of the account (param "id": the session's user). */
class ListPenggunaViewModel(private val listPenggunaRepository: ListPenggunaRepository) : BaseViewModel() {

    val dataUser = MutableLiveData<List<Login>>()
    val eventUser = MutableLiveData<Events>()

    fun getData(param: HashMap<String, String>) {
        // The loading event also goes on eventUser, so an observer sees both a start and an end
        // for each call.
        eventUser.value = Events(true)
        launch {
            listPenggunaRepository.getData(param) { status, message, data ->
                eventUser.value = Events(false, status, message)
                if (data != null) dataUser.value = data
            }
        }
    }
}
