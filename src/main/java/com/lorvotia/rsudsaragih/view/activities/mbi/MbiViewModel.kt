/*
 * Wraps three repository calls for a screen. Each call first sets a loading Events value and then
 * launches the request. When the callback runs, that value is replaced with one holding the
 * repository's success flag and message. check saves a matching user to the session, and homeInfo
 * publishes its Home result through data. messageAPS reports on event2 instead of event, so its
 * progress can be watched apart from the other two calls.
 */
package com.lorvotia.rsudsaragih.view.activities.mbi

import androidx.lifecycle.MutableLiveData
import com.google.gson.Gson
import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.data.local.SessionPref
import com.lorvotia.rsudsaragih.model.response.home.Home
import com.lorvotia.rsudsaragih.repository.MbiRepository
import java.util.Locale

class MbiViewModel(private val repository: MbiRepository, internal val sessionPref: SessionPref): BaseViewModel() {

    val data = MutableLiveData<Home?>()

    fun check(param: String) {
        event.value = Events(true)
        launch {
            repository.check(param) { success, message, data ->
                event.value = Events(false, success, message)
                if (data != null) {
                    // Store the first user whose status is "master" as the session
                    val user = data.data!!.filter{it.statusUser?.toLowerCase(Locale.ROOT) == "master"}
                    if (user.isNotEmpty()) sessionPref.session(Gson().toJson(user[0]))
                }
            }
        }
    }

    fun homeInfo() {
        event.value = Events(true)
        launch {
            repository.homeInfo { success, message, data ->
                event.value = Events(false, success, message)
                // A null result leaves the previous Home in data as it was, while the event still
                // reports the outcome.
                if (data != null) this.data.value = data
            }
        }
    }

    fun messageAPS() {
        event2.value = Events(true)
        launch {
            repository.messageAPS { success, message ->
                event2.value = Events(false, success, message)
                // The message is persisted after every call, whatever the outcome.
                sessionPref.messageAPS(message)
            }
        }
    }
}
