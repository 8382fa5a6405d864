/*
 * Dagger factory that gets a Retrofit from NetModule on each get(), passing it the OkHttpClient
 * the provider yields at that moment.
 */
package com.taldeno.venues.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Builds Retrofit over whatever OkHttpClient the provider yields, so requests go through that
 * client's interceptors.
 */
public final class NetModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final NetModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public NetModule_ProvideRetrofitFactory(NetModule module, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public Retrofit get() {
    // The client provider is asked on every call, so a scoped provider hands back its one client
    // while an unscoped one would build a new client each time.
    return provideRetrofit(module, okHttpClientProvider.get());
  }

  public static NetModule_ProvideRetrofitFactory create(NetModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new NetModule_ProvideRetrofitFactory(module, okHttpClientProvider);
  }

  /**
   * Proxies {@link NetModule#provideRetrofit(OkHttpClient)}.
   */
  public static Retrofit provideRetrofit(NetModule instance, OkHttpClient okHttpClient) {
    // A null from the module fails here with a NullPointerException instead of being injected.
    return Preconditions.checkNotNullFromProvides(instance.provideRetrofit(okHttpClient));
  }
}
