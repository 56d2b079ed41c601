package com.lorvotia.rsudsaragih

import android.app.Application
import com.google.firebase.FirebaseApp
import com.lorvotia.rsudsaragih.di.appModule
import com.lorvotia.rsudsaragih.di.networkModule
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // what Firebase's own content provider would do: its manifest entries are not merged here
        FirebaseApp.initializeApp(this)
        startKoin {
            androidContext(this@App)
            modules(appModule, networkModule)
        }
    }
}
