package com.lorvotia.rsudsaragih.data.remote

/** The same address as [base], for the callers that ask for it as a function. */
fun getBase(): String = base
