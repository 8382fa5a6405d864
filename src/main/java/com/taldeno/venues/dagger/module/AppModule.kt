/*
 * Supplies the Application given to the constructor to the graph as a singleton, so JobModule can
 * receive it.
 */
package com.taldeno.venues.dagger.module

import android.app.Application
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class AppModule(internal var app: Application) {

    @Provides @Singleton
    fun provideApplication(): Application {
        return app
    }

}
