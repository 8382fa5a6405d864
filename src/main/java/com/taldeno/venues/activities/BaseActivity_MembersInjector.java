/*
 * Sets the job manager and PE service fields of a BaseActivity. The instance form takes one value
 * from each stored provider per injectMembers call and assigns it directly. The static setters let
 * a component that already holds the values fill the fields without creating this injector.
 */
package com.taldeno.venues.activities;

import com.birbit.android.jobqueue.JobManager;
import com.taldeno.venues.rest.PEService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector implements MembersInjector<BaseActivity> {
  private final Provider<JobManager> jobManagerProvider;

  private final Provider<PEService> peServiceProvider;

  public BaseActivity_MembersInjector(Provider<JobManager> jobManagerProvider, Provider<PEService> peServiceProvider) {
    this.jobManagerProvider = jobManagerProvider;
    this.peServiceProvider = peServiceProvider;
  }

  public static MembersInjector<BaseActivity> create(Provider<JobManager> jobManagerProvider, Provider<PEService> peServiceProvider) {
    return new BaseActivity_MembersInjector(jobManagerProvider, peServiceProvider);
  }

  @Override
  public void injectMembers(BaseActivity instance) {
    // The job manager is assigned before the service. A target injected twice gets whatever each
    // provider returns on the second call.
    injectJobManager(instance, jobManagerProvider.get());
    injectPeService(instance, peServiceProvider.get());
  }

  public static void injectJobManager(BaseActivity instance, JobManager jobManager) {
    instance.jobManager = jobManager;
  }

  public static void injectPeService(BaseActivity instance, PEService peService) {
    instance.peService = peService;
  }
}
