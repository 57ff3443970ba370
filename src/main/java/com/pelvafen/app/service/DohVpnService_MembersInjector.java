/*
 * Fills the dohClient and notificationManager fields of a DohVpnService that has already been
 * constructed. injectMembers reads one value from each stored provider and writes it through the
 * two static setters, which assign the fields directly. The fields therefore hold these values
 * only after injectMembers has run on the instance. create builds the injector from the two
 * providers.
 */
package com.pelvafen.app.service;

import dagger.MembersInjector;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class DohVpnService_MembersInjector implements MembersInjector<DohVpnService> {
  private final Provider<DohClient> dohClientProvider;

  private final Provider<VpnNotificationManager> notificationManagerProvider;

  public DohVpnService_MembersInjector(Provider<DohClient> dohClientProvider,
      Provider<VpnNotificationManager> notificationManagerProvider) {
    this.dohClientProvider = dohClientProvider;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  public static MembersInjector<DohVpnService> create(Provider<DohClient> dohClientProvider,
      Provider<VpnNotificationManager> notificationManagerProvider) {
    return new DohVpnService_MembersInjector(dohClientProvider, notificationManagerProvider);
  }

  @Override
  public void injectMembers(DohVpnService instance) {
    // The DoH client is fetched and set before the notification manager, so if the second provider
    // throws, only dohClient has been assigned.
    injectDohClient(instance, dohClientProvider.get());
    injectNotificationManager(instance, notificationManagerProvider.get());
  }

  public static void injectDohClient(DohVpnService instance, DohClient dohClient) {
    instance.dohClient = dohClient;
  }

  public static void injectNotificationManager(DohVpnService instance,
      VpnNotificationManager notificationManager) {
    instance.notificationManager = notificationManager;
  }
}
