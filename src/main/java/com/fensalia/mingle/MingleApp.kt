/*
 * Initializes Firebase and makes sure the notification channel exists as soon as the application
 * process starts.
 */
package com.fensalia.mingle

import android.app.Application
import com.google.firebase.FirebaseApp
import com.fensalia.core.notify.Notifier

class MingleApp : Application() {
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        Notifier.ensureChannel(this)
    }
}
