package com.taldeno.venues.jobs

import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.JobManager
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import com.taldeno.venues.rest.PEService
import javax.inject.Inject

/**
 * Base of the app's jobs. The queue's injector (JobModule) fills peService and jobManager before
 * a job runs.
 */
abstract class BaseJob(params: Params) : Job(params) {

    /**
     * Both are lateinit, so reading them before injection throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var peService: PEService

    @Inject
    lateinit var jobManager: JobManager

    /**
     * Queue priorities; a job with a higher value runs first.
     */
    object JobPriority {
        const val MEDIUM = 500
        const val HIGH = 1000
    }

    /**
     * A failed job runs at most three times in all; a job that still fails is dropped, and its
     * screen queues it again the next time it is shown.
     */
    override fun getRetryLimit(): Int = 3

    /**
     * Retries wait 1 s, then 2 s, giving the connection or a new login time to come back.
     */
    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint {
        // Every throwable is retried, whatever its type. For example, run 1 waits 1000 ms and run
        // 2 waits 2000 ms.
        return RetryConstraint.createExponentialBackoff(runCount, 1000)
    }
}
