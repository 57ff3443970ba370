/*
 * Creates TelemetrySyncWorker instances by combining the Context and WorkerParameters passed in at
 * creation time with an API client, a local telemetry store and a device ID hasher from three
 * javax.inject Providers. The constructor or create captures the providers. get resolves all three
 * on each call and passes them, with the runtime arguments, to newInstance, which calls the worker
 * constructor.
 */
package com.pelvafen.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.pelvafen.app.data.local.DeviceIdHasher;
import com.pelvafen.app.data.local.LocalTelemetryStore;
import com.pelvafen.app.data.remote.api.ThreatIntelApi;

import javax.inject.Provider;

public final class TelemetrySyncWorker_Factory {
  private final Provider<ThreatIntelApi> threatIntelApiProvider;

  private final Provider<LocalTelemetryStore> localTelemetryStoreProvider;

  private final Provider<DeviceIdHasher> deviceIdHasherProvider;

  public TelemetrySyncWorker_Factory(
      Provider<ThreatIntelApi> threatIntelApiProvider,
      Provider<LocalTelemetryStore> localTelemetryStoreProvider,
      Provider<DeviceIdHasher> deviceIdHasherProvider) {
    this.threatIntelApiProvider = threatIntelApiProvider;
    this.localTelemetryStoreProvider = localTelemetryStoreProvider;
    this.deviceIdHasherProvider = deviceIdHasherProvider;
  }

  /**
   * Java evaluates arguments left to right, so the API provider is queried first, then the store,
   * then the hasher. Their order here must match newInstance's parameter order.
   */
  public TelemetrySyncWorker get(Context appContext, WorkerParameters params) {
    return newInstance(appContext, params, threatIntelApiProvider.get(), localTelemetryStoreProvider.get(), deviceIdHasherProvider.get());
  }

  public static TelemetrySyncWorker_Factory create(
      Provider<ThreatIntelApi> threatIntelApiProvider,
      Provider<LocalTelemetryStore> localTelemetryStoreProvider,
      Provider<DeviceIdHasher> deviceIdHasherProvider) {
    return new TelemetrySyncWorker_Factory(threatIntelApiProvider, localTelemetryStoreProvider, deviceIdHasherProvider);
  }

  /**
   * Static, so already-resolved dependencies can be passed straight in without going through the
   * providers.
   */
  public static TelemetrySyncWorker newInstance(Context appContext, WorkerParameters params,
      ThreatIntelApi threatIntelApi, LocalTelemetryStore localTelemetryStore,
      DeviceIdHasher deviceIdHasher) {
    return new TelemetrySyncWorker(appContext, params, threatIntelApi, localTelemetryStore, deviceIdHasher);
  }
}
