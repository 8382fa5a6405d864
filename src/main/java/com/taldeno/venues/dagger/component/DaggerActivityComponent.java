/*
 * Builds and wires shared objects: an application, a job manager, an HTTP client, a Retrofit
 * instance and the PE service. It hands them to activities, a fragment, a job and the GPS service
 * on request. The Builder collects the three modules. initialize turns each module method into a
 * provider wrapped by DoubleCheck, so each object is created at most once and then reused by this
 * component. Each inject method copies provider values into the target's fields through the
 * member-injector static setters.
 */
package com.taldeno.venues.dagger.component;

import android.app.Application;

import com.birbit.android.jobqueue.JobManager;
import com.taldeno.venues.activities.AboutActivity;
import com.taldeno.venues.activities.BaseActivity;
import com.taldeno.venues.activities.BaseActivity_MembersInjector;
import com.taldeno.venues.activities.signup.PinActivity;
import com.taldeno.venues.activities.signup.SplashActivity;
import com.taldeno.venues.activities.signup.SplashActivity_MembersInjector;
import com.taldeno.venues.bootservice.GPSService;
import com.taldeno.venues.bootservice.GPSService_MembersInjector;
import com.taldeno.venues.dagger.module.AppModule;
import com.taldeno.venues.dagger.module.AppModule_ProvideApplicationFactory;
import com.taldeno.venues.dagger.module.JobModule;
import com.taldeno.venues.dagger.module.JobModule_JobManagerFactory;
import com.taldeno.venues.dagger.module.NetModule;
import com.taldeno.venues.dagger.module.NetModule_ProvideOkHttpClientFactory;
import com.taldeno.venues.dagger.module.NetModule_ProvidePEServiceFactory;
import com.taldeno.venues.dagger.module.NetModule_ProvideRetrofitFactory;
import com.taldeno.venues.fragments.HomeRVFragment;
import com.taldeno.venues.fragments.HomeRVFragment_MembersInjector;
import com.taldeno.venues.jobs.BaseJob;
import com.taldeno.venues.jobs.BaseJob_MembersInjector;
import com.taldeno.venues.rest.PEService;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * Each provider is assigned once in initialize and only read afterwards by the inject helpers.
   */
  private Provider<Application> provideApplicationProvider;

  private Provider<JobManager> jobManagerProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<PEService> providePEServiceProvider;

  private final DaggerActivityComponent activityComponent = this;

  private DaggerActivityComponent(AppModule appModuleParam, NetModule netModuleParam,
      JobModule jobModuleParam) {
    initialize(appModuleParam, netModuleParam, jobModuleParam);

  }

  public static Builder builder() {
    return new Builder();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final AppModule appModuleParam, final NetModule netModuleParam,
      final JobModule jobModuleParam) {
    this.provideApplicationProvider = DoubleCheck.provider(AppModule_ProvideApplicationFactory.create(appModuleParam));
    // The job manager needs the application provider, so it cannot be built before the line above.
    this.jobManagerProvider = DoubleCheck.provider(JobModule_JobManagerFactory.create(jobModuleParam, provideApplicationProvider));
    this.provideOkHttpClientProvider = DoubleCheck.provider(NetModule_ProvideOkHttpClientFactory.create(netModuleParam));
    // Retrofit takes the client provider, so the client provider must already be assigned here.
    this.provideRetrofitProvider = DoubleCheck.provider(NetModule_ProvideRetrofitFactory.create(netModuleParam, provideOkHttpClientProvider));
    // The network providers form a chain, client to Retrofit to service. The first get() on this
    // provider builds the whole chain, and later calls return the cached service.
    this.providePEServiceProvider = DoubleCheck.provider(NetModule_ProvidePEServiceFactory.create(netModuleParam, provideRetrofitProvider));
  }

  /**
   * Each public inject overload delegates to a private helper typed for that target, chosen by the
   * argument's static type.
   */
  @Override
  public void inject(BaseActivity activity) {
    injectBaseActivity(activity);
  }

  @Override
  public void inject(SplashActivity activity) {
    injectSplashActivity(activity);
  }

  @Override
  public void inject(PinActivity activity) {
    injectPinActivity(activity);
  }

  @Override
  public void inject(AboutActivity activity) {
    injectAboutActivity(activity);
  }

  @Override
  public void inject(HomeRVFragment fragment) {
    injectHomeRVFragment(fragment);
  }

  @Override
  public void inject(BaseJob job) {
    injectBaseJob(job);
  }

  @Override
  public void inject(GPSService service) {
    injectGPSService(service);
  }

  /**
   * Gets the job manager first and then the PE service. Since both providers are memoized, every
   * target injected by this component shares the same two objects.
   */
  private BaseActivity injectBaseActivity(BaseActivity instance) {
    BaseActivity_MembersInjector.injectJobManager(instance, jobManagerProvider.get());
    BaseActivity_MembersInjector.injectPeService(instance, providePEServiceProvider.get());
    return instance;
  }

  private SplashActivity injectSplashActivity(SplashActivity instance) {
    SplashActivity_MembersInjector.injectPeService(instance, providePEServiceProvider.get());
    SplashActivity_MembersInjector.injectJobManager(instance, jobManagerProvider.get());
    return instance;
  }

  /**
   * PinActivity is passed to the BaseActivity injector statics, so only the fields declared on
   * BaseActivity are set; the same holds for AboutActivity below.
   */
  private PinActivity injectPinActivity(PinActivity instance) {
    BaseActivity_MembersInjector.injectJobManager(instance, jobManagerProvider.get());
    BaseActivity_MembersInjector.injectPeService(instance, providePEServiceProvider.get());
    return instance;
  }

  private AboutActivity injectAboutActivity(AboutActivity instance) {
    BaseActivity_MembersInjector.injectJobManager(instance, jobManagerProvider.get());
    BaseActivity_MembersInjector.injectPeService(instance, providePEServiceProvider.get());
    return instance;
  }

  /**
   * The fragment and the GPS service receive only the job manager, so injecting them never builds
   * the network chain.
   */
  private HomeRVFragment injectHomeRVFragment(HomeRVFragment instance) {
    HomeRVFragment_MembersInjector.injectJobManager(instance, jobManagerProvider.get());
    return instance;
  }

  private BaseJob injectBaseJob(BaseJob instance) {
    BaseJob_MembersInjector.injectPeService(instance, providePEServiceProvider.get());
    BaseJob_MembersInjector.injectJobManager(instance, jobManagerProvider.get());
    return instance;
  }

  private GPSService injectGPSService(GPSService instance) {
    GPSService_MembersInjector.injectJobManager(instance, jobManagerProvider.get());
    return instance;
  }

  /**
   * Collects module instances before build. Each setter returns the builder for chaining and can
   * be called again to replace a module.
   */
  public static final class Builder {
    private AppModule appModule;

    private NetModule netModule;

    private JobModule jobModule;

    private Builder() {
    }

    public Builder appModule(AppModule appModule) {
      // checkNotNull throws a NullPointerException on a null module, so these setters never store
      // null.
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder netModule(NetModule netModule) {
      this.netModule = Preconditions.checkNotNull(netModule);
      return this;
    }

    public Builder jobModule(JobModule jobModule) {
      this.jobModule = Preconditions.checkNotNull(jobModule);
      return this;
    }

    public ActivityComponent build() {
      // The app module has no default, so build throws if it was not supplied. The network and job
      // modules fall back to fresh instances made with their no-argument constructors.
      Preconditions.checkBuilderRequirement(appModule, AppModule.class);
      if (netModule == null) {
        this.netModule = new NetModule();
      }
      if (jobModule == null) {
        this.jobModule = new JobModule();
      }
      return new DaggerActivityComponent(appModule, netModule, jobModule);
    }
  }
}
