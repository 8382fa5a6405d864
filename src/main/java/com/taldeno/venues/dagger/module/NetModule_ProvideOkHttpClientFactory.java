package com.taldeno.venues.dagger.module;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

/**
 * Builds a new OkHttpClient on each get(); the component's DoubleCheck keeps the first one.
 */
public final class NetModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetModule module;

  public NetModule_ProvideOkHttpClientFactory(NetModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    // Nothing is cached in this factory; each call reaches the module.
    return provideOkHttpClient(module);
  }

  public static NetModule_ProvideOkHttpClientFactory create(NetModule module) {
    return new NetModule_ProvideOkHttpClientFactory(module);
  }

  /**
   * Proxies {@link NetModule#provideOkHttpClient()}.
   */
  public static OkHttpClient provideOkHttpClient(NetModule instance) {
    // A null client from the module throws NullPointerException here rather than reaching
    // Retrofit.
    return Preconditions.checkNotNullFromProvides(instance.provideOkHttpClient());
  }
}
