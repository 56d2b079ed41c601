package com.lorvotia.rsudsaragih.utils

import android.widget.EditText

object FormValidation {

    /** True when every field has text; each empty field gets an error mark. */
    fun validate(fields: List<EditText>): Boolean {
        var valid = true
        fields.forEach {
            if (it.text.toString().trim().isEmpty()) {
                it.error = "Tidak boleh kosong"
                valid = false
            }
        }
        return valid
    }
}
