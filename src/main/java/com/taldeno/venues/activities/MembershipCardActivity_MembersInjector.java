/*
 * Sets the job manager and PE service fields of a MembershipCardActivity, in the same order as the
 * BaseActivity injector. Providers are stored at construction and queried only inside
 * injectMembers, so constructing the injector does not ask either provider for anything.
 */
package com.taldeno.venues.activities;

import com.birbit.android.jobqueue.JobManager;
import com.taldeno.venues.rest.PEService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MembershipCardActivity_MembersInjector implements MembersInjector<MembershipCardActivity> {
  private final Provider<JobManager> jobManagerProvider;

  private final Provider<PEService> peServiceProvider;

  public MembershipCardActivity_MembersInjector(Provider<JobManager> jobManagerProvider,
      Provider<PEService> peServiceProvider) {
    this.jobManagerProvider = jobManagerProvider;
    this.peServiceProvider = peServiceProvider;
  }

  public static MembersInjector<MembershipCardActivity> create(
      Provider<JobManager> jobManagerProvider, Provider<PEService> peServiceProvider) {
    return new MembershipCardActivity_MembersInjector(jobManagerProvider, peServiceProvider);
  }

  @Override
  public void injectMembers(MembershipCardActivity instance) {
    // If the second get() throws, the job manager has already been written, so the instance is
    // left partly injected.
    injectJobManager(instance, jobManagerProvider.get());
    injectPeService(instance, peServiceProvider.get());
  }

  public static void injectJobManager(MembershipCardActivity instance, JobManager jobManager) {
    instance.jobManager = jobManager;
  }

  public static void injectPeService(MembershipCardActivity instance, PEService peService) {
    instance.peService = peService;
  }
}
