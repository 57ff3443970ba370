/*
 * Supplies VpnNotificationManager objects from a Context provider. get() reads the context and
 * passes it to newInstance, which runs the constructor, so a new manager is built on each call.
 * Which Context is used depends on the provider given to create or to the constructor.
 */
package com.pelvafen.app.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class VpnNotificationManager_Factory implements Factory<VpnNotificationManager> {
  private final Provider<Context> contextProvider;

  public VpnNotificationManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public VpnNotificationManager get() {
    return newInstance(contextProvider.get());
  }

  public static VpnNotificationManager_Factory create(Provider<Context> contextProvider) {
    return new VpnNotificationManager_Factory(contextProvider);
  }

  public static VpnNotificationManager newInstance(Context context) {
    return new VpnNotificationManager(context);
  }
}
