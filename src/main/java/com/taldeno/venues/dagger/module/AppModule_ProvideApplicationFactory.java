package com.taldeno.venues.dagger.module;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

/**
 * Asks the module on each get(); the module always hands back the instance it was built with.
 */
public final class AppModule_ProvideApplicationFactory implements Factory<Application> {
  private final AppModule module;

  /**
   * Keeps the module as given; each get() asks it again.
   */
  public AppModule_ProvideApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Application get() {
    return provideApplication(module);
  }

  /**
   * Same as the constructor; used when the component wires its providers.
   */
  public static AppModule_ProvideApplicationFactory create(AppModule module) {
    return new AppModule_ProvideApplicationFactory(module);
  }

  /**
   * Proxies {@link AppModule#provideApplication()}.
   */
  public static Application provideApplication(AppModule instance) {
    // A @Provides method may not return null, so a null from the module throws
    // NullPointerException here.
    return Preconditions.checkNotNullFromProvides(instance.provideApplication());
  }
}
