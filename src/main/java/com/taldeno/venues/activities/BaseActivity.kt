package com.taldeno.venues.activities

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.birbit.android.jobqueue.JobManager
import com.taldeno.venues.App
import com.taldeno.venues.rest.PEService
import javax.inject.Inject
import org.greenrobot.eventbus.EventBus

/**
 * Base of the app's screens: sets the subclass's layout, injects the job queue and REST service,
 * and keeps the screen registered on EventBus while it is started when the subclass asks for it.
 */
abstract class BaseActivity : AppCompatActivity() {

    @Inject
    lateinit var jobManager: JobManager

    @Inject
    lateinit var peService: PEService

    abstract fun getLayoutResource(): Int

    /**
     * Screens with @Subscribe methods return true; EventBus refuses to register a class that has
     * none.
     */
    open fun shouldSubscribeEventBus(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout is set before the subclass's onCreate body, which looks up its views.
        setContentView(getLayoutResource())
        // Injection runs before the subclass's onCreate body continues, so injected fields are
        // ready there.
        App.activityComponent.inject(this)
    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so a stopped screen gets no events. shouldSubscribeEventBus must
        // return the same value at start and stop, or register and unregister fall out of step.
        if (shouldSubscribeEventBus()) EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        if (shouldSubscribeEventBus()) EventBus.getDefault().unregister(this)
    }
}
