/*
 * Builds the singleton dependency graph from the app, network and job modules and fills injected
 * fields in the listed service, job, activities and fragment. Dagger matches each inject overload
 * by declared type, so a subclass passed in gets only the members declared on that type and its
 * supertypes.
 */
package com.taldeno.venues.dagger.component

import com.taldeno.venues.activities.AboutActivity
import com.taldeno.venues.activities.BaseActivity
import com.taldeno.venues.activities.signup.PinActivity
import com.taldeno.venues.activities.signup.SplashActivity
import com.taldeno.venues.bootservice.GPSService
import com.taldeno.venues.dagger.module.AppModule
import com.taldeno.venues.dagger.module.JobModule
import com.taldeno.venues.dagger.module.NetModule
import com.taldeno.venues.fragments.HomeRVFragment
import com.taldeno.venues.jobs.BaseJob
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [(AppModule::class), (NetModule::class), (JobModule::class)])
interface ActivityComponent {

    fun inject(service: GPSService)

    /**
     * JobModule's injector calls this for every BaseJob the JobManager loads, so job subclasses
     * receive only BaseJob's injected fields.
     */
    fun inject(job: BaseJob)

    fun inject(activity: SplashActivity)

    fun inject(activity: PinActivity)

    fun inject(fragmentHome: HomeRVFragment)

    fun inject(activity: BaseActivity)

    fun inject(activity: AboutActivity)
}
