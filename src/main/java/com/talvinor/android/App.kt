/*
 * Stores the Application instance in a static field during onCreate, so code without its own
 * Context gets the app context from App.context(). Calling it before then throws, because the
 * field is lateinit.
 */
package com.talvinor.android

import android.app.Application
import android.content.Context

/**
 * The Application: keeps itself so that code without a Context of its own (databases, settings,
 * the VPN manager) can reach the app's context through App.context().
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: App

        fun context(): Context = instance
    }
}
