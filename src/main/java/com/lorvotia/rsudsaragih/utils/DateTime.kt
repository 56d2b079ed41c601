package com.lorvotia.rsudsaragih.utils

import java.text.SimpleDateFormat
import java.util.Locale

/** "yyyy-MM-dd HH:mm:ss" (seconds may be cut short) as "dd MMMM yyyy, HH:mm" in Indonesian. */
fun String.getDateTimeAppointment(): String {
    val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(this)!!
    return SimpleDateFormat("dd MMMM yyyy, HH:mm", Locale("id", "ID")).format(date)
}

@JvmName("dateTimeAppointment")
fun getDateTimeAppointment(date: String): String = date.getDateTimeAppointment()
