package com.lorvotia.rsudsaragih.base

/**
 * One state of a request as a screen observes it: loading, then the outcome and its message.
 */
data class Events(val isLoading: Boolean, val isSuccess: Boolean? = null, val message: String? = null)
