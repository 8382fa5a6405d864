/*
 * Builds the single JobManager for the graph from the Application. Jobs run on a pool of one to
 * three consumer threads. Each BaseJob is injected through the global component as the queue loads
 * it. In debug builds the queue also writes its log to Logcat.
 */
package com.taldeno.venues.dagger.module

import android.app.Application
import com.birbit.android.jobqueue.JobManager
import com.birbit.android.jobqueue.config.Configuration
import com.birbit.android.jobqueue.log.CustomLogger
import com.taldeno.venues.App
import com.taldeno.venues.BuildConfig
import com.taldeno.venues.jobs.BaseJob
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class JobModule {

    @Provides
    @Singleton
    fun jobManager(app: Application): JobManager {

        // With loadFactor 3, one consumer is started per three pending jobs, so 7 pending jobs
        // want 3 consumers and 20 still get the cap of 3. Idle consumers stop after 120 seconds,
        // down to the minimum of 1.
        val builder = Configuration.Builder(app)
                .minConsumerCount(1)
                .maxConsumerCount(3)
                .loadFactor(3)
                .consumerKeepAlive(120)
                .injector { job ->
                    if (job is BaseJob) {
                        // App.activityComponent must already be built before the queue hands over
                        // any job, or this line fails.
                        App.activityComponent.inject(job)
                    }
                }

        if (BuildConfig.DEBUG_MODE) {
            builder.customLogger(object : CustomLogger {
                private val TAG = "JOBS"

                // Returning true makes the queue pass its debug messages to d.
                override fun isDebugEnabled(): Boolean {
                    return true
                }

                override fun d(text: String, vararg args: Any) {
                    android.util.Log.d(TAG, String.format(text, *args))
                }

                override fun e(t: Throwable, text: String, vararg args: Any) {
                    android.util.Log.e(TAG, String.format(text, *args), t)
                }

                override fun e(text: String, vararg args: Any) {
                    android.util.Log.e(TAG, String.format(text, *args))
                }

                override fun v(text: String, vararg args: Any) {
                    // verbose messages are not logged
                }
            })
        }
        return JobManager(builder.build())
    }
}
