/*
 * Date and money formatting helpers that create new SimpleDateFormat and NumberFormat instances on
 * each call, so they share no state between threads. A date text that does not match its from
 * pattern throws ParseException.
 */
package com.lorvotia.rsudsaragih.utils

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object Tools {

    /** Re-patterns a date text, e.g. ("1990-03-05", "yyyy-MM-dd", "dd-MMM-yyyy") gives "05-Mar-1990". */
    fun changeDateFormat(date: String, from: String, to: String): String =
        SimpleDateFormat(to, Locale.US).format(SimpleDateFormat(from, Locale.US).parse(date)!!)

    /** As changeDateFormat, with Indonesian month names ("05 Maret 1990"). */
    fun changeDateFormatID(date: String, from: String, to: String): String {
        val id = Locale("in", "ID")
        return SimpleDateFormat(to, id).format(SimpleDateFormat(from, id).parse(date)!!)
    }

    fun dateFormat(date: Date): String = SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(date)

    /**
     * Groups digits in the Indonesian style, e.g. 150000 gives "Rp 150.000".
     */
    fun formatRupiah(value: Int): String =
        "Rp " + NumberFormat.getNumberInstance(Locale("in", "ID")).format(value)
}
