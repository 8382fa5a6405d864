/*
 * Sets the PE service and job manager fields of a SplashActivity. Unlike the other activity
 * injectors, the service is fetched and assigned first, matching the order the component uses for
 * this activity. Each static setter writes one field.
 */
package com.taldeno.venues.activities.signup;

import com.birbit.android.jobqueue.JobManager;
import com.taldeno.venues.rest.PEService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<PEService> peServiceProvider;

  private final Provider<JobManager> jobManagerProvider;

  public SplashActivity_MembersInjector(Provider<PEService> peServiceProvider,
      Provider<JobManager> jobManagerProvider) {
    this.peServiceProvider = peServiceProvider;
    this.jobManagerProvider = jobManagerProvider;
  }

  /**
   * The factory forwards both providers unchanged, taking the service provider first.
   */
  public static MembersInjector<SplashActivity> create(Provider<PEService> peServiceProvider,
      Provider<JobManager> jobManagerProvider) {
    return new SplashActivity_MembersInjector(peServiceProvider, jobManagerProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    injectPeService(instance, peServiceProvider.get());
    injectJobManager(instance, jobManagerProvider.get());
  }

  public static void injectPeService(SplashActivity instance, PEService peService) {
    instance.peService = peService;
  }

  public static void injectJobManager(SplashActivity instance, JobManager jobManager) {
    instance.jobManager = jobManager;
  }
}
