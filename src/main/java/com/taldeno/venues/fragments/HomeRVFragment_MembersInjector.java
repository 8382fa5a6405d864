/*
 * Fills the jobManager field of a HomeRVFragment. injectMembers pulls a JobManager from the
 * provider and passes it to the static injectJobManager, which assigns the field directly.
 */
package com.taldeno.venues.fragments;

import com.birbit.android.jobqueue.JobManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeRVFragment_MembersInjector implements MembersInjector<HomeRVFragment> {
  private final Provider<JobManager> jobManagerProvider;

  public HomeRVFragment_MembersInjector(Provider<JobManager> jobManagerProvider) {  
    this.jobManagerProvider = jobManagerProvider;
  }

  public static MembersInjector<HomeRVFragment> create(Provider<JobManager> jobManagerProvider) {  
    return new HomeRVFragment_MembersInjector(jobManagerProvider);
  }

  @Override
  public void injectMembers(HomeRVFragment instance) {  
    injectJobManager(instance, jobManagerProvider.get());
  }

  public static void injectJobManager(HomeRVFragment instance, JobManager jobManager) {  
    // This is a direct field write, so jobManager cannot be private in HomeRVFragment; a null from
    // the provider is stored as is.
    instance.jobManager = jobManager;
  }
}
