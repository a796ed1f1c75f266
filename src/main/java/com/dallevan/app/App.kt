/*
 * Holds the one AppContainer, built lazily on its first access.
 */
package com.dallevan.app

import android.app.Application

class App : Application() {
    val container: AppContainer by lazy { AppContainer(this) }
}
