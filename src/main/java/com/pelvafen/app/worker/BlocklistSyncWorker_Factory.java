/*
 * Builds BlocklistSyncWorker instances by combining the Context and WorkerParameters supplied at
 * creation time with repositories pulled from two javax.inject Providers. The constructor or
 * create stores the providers once. get resolves both providers on every call and forwards
 * everything to newInstance, which is the only place the worker constructor is invoked.
 */
package com.pelvafen.app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import com.pelvafen.app.data.repository.DnsRepositoryImpl;
import com.pelvafen.app.data.repository.FinancialRepositoryImpl;

import javax.inject.Provider;

public final class BlocklistSyncWorker_Factory {
  private final Provider<DnsRepositoryImpl> dnsRepositoryProvider;

  private final Provider<FinancialRepositoryImpl> financialRepositoryProvider;

  public BlocklistSyncWorker_Factory(Provider<DnsRepositoryImpl> dnsRepositoryProvider,
      Provider<FinancialRepositoryImpl> financialRepositoryProvider) {
    this.dnsRepositoryProvider = dnsRepositoryProvider;
    this.financialRepositoryProvider = financialRepositoryProvider;
  }

  /**
   * The providers are resolved on each call rather than at construction, so each worker gets
   * whatever the providers return at that moment.
   */
  public BlocklistSyncWorker get(Context appContext, WorkerParameters params) {
    return newInstance(appContext, params, dnsRepositoryProvider.get(), financialRepositoryProvider.get());
  }

  public static BlocklistSyncWorker_Factory create(
      Provider<DnsRepositoryImpl> dnsRepositoryProvider,
      Provider<FinancialRepositoryImpl> financialRepositoryProvider) {
    return new BlocklistSyncWorker_Factory(dnsRepositoryProvider, financialRepositoryProvider);
  }

  /**
   * Static, so a caller that already holds both repositories can build a worker without a factory
   * instance or providers.
   */
  public static BlocklistSyncWorker newInstance(Context appContext, WorkerParameters params,
      DnsRepositoryImpl dnsRepository, FinancialRepositoryImpl financialRepository) {
    return new BlocklistSyncWorker(appContext, params, dnsRepository, financialRepository);
  }
}
