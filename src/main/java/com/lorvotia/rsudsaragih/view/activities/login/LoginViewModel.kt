/*
 * login first publishes a loading event, then inside a launched coroutine asks LoginRepository for
 * a result. The callback publishes a finished event with the success flag and message. When data
 * came back, it stores the logged-in flag, the first record as JSON, and that record's token
 * Base64-encoded.
 */
package com.lorvotia.rsudsaragih.view.activities.login

import android.util.Base64

import com.google.gson.Gson
import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.data.local.SessionPref
import com.lorvotia.rsudsaragih.repository.LoginRepository

class LoginViewModel(private val repository: LoginRepository, val sessionPref: SessionPref) : BaseViewModel() {
    fun login(param: HashMap<String, String>){
        event.value = Events(true)
        launch {
            repository.getData(param) { success, message, datas ->
                event.value = Events(false, success, message)
                if (datas != null){
                    sessionPref.isLogin(true)
                    sessionPref.session(Gson().toJson(datas.data!![0]))
                    sessionPref.token(Base64.encode(datas.data[0].token!!.toByteArray(), Base64.DEFAULT).toString(Charsets.UTF_8))
                }
            }
        }
    }
}
