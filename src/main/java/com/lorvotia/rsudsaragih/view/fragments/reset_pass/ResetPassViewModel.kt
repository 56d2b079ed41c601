/*
 * Sends the reset request through ResetPassRepository.saveData inside launch and reports through
 * the inherited event: hitApi first posts Events(true, null, null), then the callback posts
 * Events(false, status, message), leaving dataUser unused.
 */
package com.lorvotia.rsudsaragih.view.fragments.reset_pass

import com.lorvotia.rsudsaragih.base.BaseViewModel
import com.lorvotia.rsudsaragih.base.Events
import com.lorvotia.rsudsaragih.model.response.user.ResponseUser
import com.lorvotia.rsudsaragih.repository.ResetPassRepository

class ResetPassViewModel(private val repository: ResetPassRepository):BaseViewModel() {
    fun hitApi(param:HashMap<String, String>){
        event.value = Events(true,null, null)

        launch {
            repository.saveData(param){
                status: Boolean?, message: String?, dataUser: ResponseUser? ->
                event.value = Events(false, status, message)
            }
        }
    }
}
