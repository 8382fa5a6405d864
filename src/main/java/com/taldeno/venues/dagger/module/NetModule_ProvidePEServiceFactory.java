/*
 * Supplies a PEService built from Retrofit. get() asks retrofitProvider for a Retrofit instance
 * and hands it, with the stored NetModule, to the static providePEService helper. That helper
 * delegates to the module and rejects a null result.
 */
package com.taldeno.venues.dagger.module;

import com.taldeno.venues.rest.PEService;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class NetModule_ProvidePEServiceFactory implements Factory<PEService> {
  private final NetModule module;

  private final Provider<Retrofit> retrofitProvider;

  public NetModule_ProvidePEServiceFactory(NetModule module, Provider<Retrofit> retrofitProvider) {  
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PEService get() {  
    // The Retrofit instance is fetched again on each get() call, not cached in this factory.
    return providePEService(module, retrofitProvider.get());
  }

  public static NetModule_ProvidePEServiceFactory create(NetModule module, Provider<Retrofit> retrofitProvider) {  
    return new NetModule_ProvidePEServiceFactory(module, retrofitProvider);
  }

  /**
   * Proxies {@link NetModule#providePEService(Retrofit)}.
   */
  public static PEService providePEService(NetModule instance, Retrofit retrofit) {  
    // A null from NetModule.providePEService fails here with an exception instead of being
    // injected.
    return Preconditions.checkNotNullFromProvides(instance.providePEService(retrofit));
  }
}
