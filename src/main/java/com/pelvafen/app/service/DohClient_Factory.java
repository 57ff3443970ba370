/*
 * Supplies DohClient objects built around an OkHttpClient. get() takes the client from the stored
 * provider and passes it to newInstance, which calls the DohClient constructor. Each call
 * therefore creates a new DohClient, though the OkHttpClient it receives may be shared, depending
 * on its provider.
 */
package com.pelvafen.app.service;

import dagger.internal.Factory;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class DohClient_Factory implements Factory<DohClient> {
  private final Provider<OkHttpClient> initialClientProvider;

  public DohClient_Factory(Provider<OkHttpClient> initialClientProvider) {
    this.initialClientProvider = initialClientProvider;
  }

  @Override
  public DohClient get() {
    return newInstance(initialClientProvider.get());
  }

  public static DohClient_Factory create(Provider<OkHttpClient> initialClientProvider) {
    return new DohClient_Factory(initialClientProvider);
  }

  public static DohClient newInstance(OkHttpClient initialClient) {
    return new DohClient(initialClient);
  }
}
