package com.taldeno.venues.dagger.component;

import com.taldeno.venues.dagger.module.NetModule;

import dagger.internal.Preconditions;

/**
 * NetComponent declares no inject or provision methods, so the graph holds nothing and the module
 * passed to the builder is checked and then left unused.
 */
public final class DaggerNetComponent implements NetComponent {
  /**
   * Private, so instances come only from builder() or create().
   */
  private DaggerNetComponent() {
  }

  public static Builder builder() {
    return new Builder();
  }

  public static NetComponent create() {
    // Allowed because no module has to be passed; it is the same as builder().build().
    return new Builder().build();
  }

  public static final class Builder {
    private Builder() {
    }

    /**
     * The module is declared on the component but none of its bindings is used, so this only
     * rejects null.
     */
    public Builder netModule(NetModule netModule) {
      Preconditions.checkNotNull(netModule);
      return this;
    }

    public NetComponent build() {
      // Builds whether or not netModule was called.
      return new DaggerNetComponent();
    }
  }
}
