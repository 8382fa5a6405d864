/*
 * Supplies a JobManager for injection. get() fetches an Application from appProvider and passes
 * it, with the stored JobModule, to the static jobManager helper. That helper delegates to the
 * module and rejects a null result.
 */
package com.taldeno.venues.dagger.module;

import android.app.Application;

import com.birbit.android.jobqueue.JobManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class JobModule_JobManagerFactory implements Factory<JobManager> {
  private final JobModule module;

  private final Provider<Application> appProvider;

  public JobModule_JobManagerFactory(JobModule module, Provider<Application> appProvider) {  
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public JobManager get() {  
    // The Application is requested from appProvider on every call and is not cached here.
    return jobManager(module, appProvider.get());
  }

  public static JobModule_JobManagerFactory create(JobModule module, Provider<Application> appProvider) {  
    return new JobModule_JobManagerFactory(module, appProvider);
  }

  /**
   * Proxies {@link JobModule#jobManager(Application)}.
   */
  public static JobManager jobManager(JobModule instance, Application app) {  
    // checkNotNullFromProvides throws if the module's method returns null, so callers never
    // receive a null JobManager.
    return Preconditions.checkNotNullFromProvides(instance.jobManager(app));
  }
}
