/*
 * Sets the job manager field of a GPSService, the only dependency this injector handles.
 * injectMembers asks its provider for a value on each call, while the static setter lets a
 * component assign a manager it already holds.
 */
package com.taldeno.venues.bootservice;

import com.birbit.android.jobqueue.JobManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class GPSService_MembersInjector implements MembersInjector<GPSService> {
  private final Provider<JobManager> jobManagerProvider;

  public GPSService_MembersInjector(Provider<JobManager> jobManagerProvider) {
    this.jobManagerProvider = jobManagerProvider;
  }

  public static MembersInjector<GPSService> create(Provider<JobManager> jobManagerProvider) {
    return new GPSService_MembersInjector(jobManagerProvider);
  }

  @Override
  public void injectMembers(GPSService instance) {
    injectJobManager(instance, jobManagerProvider.get());
  }

  public static void injectJobManager(GPSService instance, JobManager jobManager) {
    instance.jobManager = jobManager;
  }
}
