/*
 * Fills the peService and jobManager fields of a BaseJob from two providers. injectMembers fetches
 * each value and writes it through a static helper, setting peService first and then jobManager.
 * Each helper can also be called alone to set one field.
 */
package com.taldeno.venues.jobs;

import com.birbit.android.jobqueue.JobManager;
import com.taldeno.venues.rest.PEService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseJob_MembersInjector implements MembersInjector<BaseJob> {
  private final Provider<PEService> peServiceProvider;

  private final Provider<JobManager> jobManagerProvider;

  public BaseJob_MembersInjector(Provider<PEService> peServiceProvider, Provider<JobManager> jobManagerProvider) {  
    this.peServiceProvider = peServiceProvider;
    this.jobManagerProvider = jobManagerProvider;
  }

  public static MembersInjector<BaseJob> create(Provider<PEService> peServiceProvider, Provider<JobManager> jobManagerProvider) {  
    return new BaseJob_MembersInjector(peServiceProvider, jobManagerProvider);
  }

  @Override
  public void injectMembers(BaseJob instance) {  
    // Each injectMembers call asks both providers again, so injecting the same job twice re-reads
    // both values.
    injectPeService(instance, peServiceProvider.get());
    injectJobManager(instance, jobManagerProvider.get());
  }

  public static void injectPeService(BaseJob instance, PEService peService) {  
    instance.peService = peService;
  }

  public static void injectJobManager(BaseJob instance, JobManager jobManager) {  
    instance.jobManager = jobManager;
  }
}
