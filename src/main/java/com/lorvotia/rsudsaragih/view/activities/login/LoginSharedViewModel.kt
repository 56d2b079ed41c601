/*
 * Holds one string in LiveData that setPassword replaces and observers of getPassword receive.
 */
package com.lorvotia.rsudsaragih.view.activities.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class LoginSharedViewModel : ViewModel() {
    private val password = MutableLiveData<String>()

    fun getPassword(): MutableLiveData<String> {
        return password
    }

    fun setPassword(str: String) {
        password.value = str
    }

}
