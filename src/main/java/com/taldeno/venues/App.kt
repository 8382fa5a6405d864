/*
 * Sets up process-wide services when the application starts, and reports when the app moves
 * between foreground and background. onCreate publishes the instance and the Dagger components
 * through the companion object and registers this object with the process lifecycle. It then
 * starts image loading, the Realm database and preferences, and on API 21 and above the network
 * monitor and blur library. The ON_START and ON_STOP callbacks queue a RegisterAppStateJob through
 * the JobModule's job manager, so they rely on get and jobModule having been set earlier in
 * onCreate.
 */
package com.taldeno.venues

import android.os.Build
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.chibatching.kotpref.Kotpref
import com.facebook.drawee.backends.pipeline.Fresco
import com.taldeno.venues.dagger.component.ActivityComponent
import com.taldeno.venues.dagger.component.DaggerActivityComponent
import com.taldeno.venues.dagger.component.DaggerNetComponent
import com.taldeno.venues.dagger.component.NetComponent
import com.taldeno.venues.dagger.module.AppModule
import com.taldeno.venues.dagger.module.JobModule
import com.taldeno.venues.dagger.module.NetModule
import com.taldeno.venues.jobs.RegisterAppStateJob
import com.taldeno.venues.utilities.Installation
import com.vladan.networkchecker.InternetManager
import io.alterac.blurkit.BlurKit
import io.realm.Realm
import io.realm.RealmConfiguration

class App : MultiDexApplication(), LifecycleObserver {

    /**
     * Set in onCreate before the lifecycle observer is registered, because the lifecycle callbacks
     * read it.
     */
    lateinit var jobModule: JobModule
    /**
     * Assigned only on API 21 and above, so reading it on older devices throws
     * UninitializedPropertyAccessException.
     */
    lateinit var internetManager: InternetManager


    /**
     * Static handles filled in by onCreate; because they are lateinit, reading them before
     * onCreate runs throws.
     */
    companion object {
        lateinit var get: App
        lateinit var netComponent: NetComponent
        lateinit var activityComponent: ActivityComponent

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        jobModule.jobManager(get).addJobInBackground(RegisterAppStateJob("APP_CLOSE"))
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        jobModule.jobManager(get).addJobInBackground(RegisterAppStateJob("APP_OPEN"))
    }

    override fun onCreate() {
        super.onCreate()
        get = this
        jobModule = JobModule()
        // Added only after get and jobModule are assigned, since ON_START can be delivered as soon
        // as the observer is added.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        if(Build.VERSION.SDK_INT >= 21) {
            internetManager = InternetManager.getInternetManager(this)
            internetManager.registerInternetMonitor()
        }


        // get device id
        Installation.id(this)

        activityComponent = DaggerActivityComponent.builder()
                .appModule(AppModule(this))
                .jobModule(jobModule)
                .netModule(NetModule())
                .build()

        netComponent = DaggerNetComponent.builder()
                .netModule(NetModule())
                .build()
        Fresco.initialize(this)
        configureRealm()
        Kotpref.init(this)
        if(Build.VERSION.SDK_INT >= 21) {
            BlurKit.init(this)
        }
    }

    private fun configureRealm() {
        Realm.init(applicationContext)
        // If the stored schema no longer matches the models, the database file is deleted and
        // recreated instead of migrated, so local data is lost.
        Realm.setDefaultConfiguration(RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build())
    }



    fun logUser(
            userId: String
    ) {
    }

}
