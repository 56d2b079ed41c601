package com.lorvotia.rsudsaragih.utils

/**
 * The fields of a token update: values[0] is the user's id, values[1] the device's messaging token.
 */
fun paramFire(values: List<String>): HashMap<String, String> =
    hashMapOf("ID" to values[0], "ID_FIREBASE" to values[1])
