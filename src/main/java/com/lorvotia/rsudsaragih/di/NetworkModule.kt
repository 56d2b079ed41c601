package com.lorvotia.rsudsaragih.di

import com.lorvotia.rsudsaragih.data.local.SessionPref
import com.lorvotia.rsudsaragih.data.remote.ApiClient
import com.lorvotia.rsudsaragih.data.remote.createApiClient
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The dataSource that appModule's repositories take (the ApiClient, which sends the session's
 * token), and the SessionPref its view models take.
 */
internal val networkModule = module {
    single { SessionPref.instance(androidContext()) }
    single<ApiClient> {
        val sessionPref: SessionPref = get()
        createApiClient { sessionPref.token() }
    }
}
