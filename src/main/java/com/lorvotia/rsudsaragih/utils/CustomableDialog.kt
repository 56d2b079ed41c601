package com.lorvotia.rsudsaragih.utils

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

/** A dialog showing the given layout; callers look up its views and set the buttons. */
class CustomableDialog(context: Context, layout: Int) : Dialog(context) {
    init {
        setContentView(layout)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
