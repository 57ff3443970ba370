package com.pelvafen.app.service;

/**
 * Android creates services itself, so DohVpnService gets its dependencies by field injection.
 */
public interface DohVpnService_GeneratedInjector {
  void injectDohVpnService(DohVpnService dohVpnService);
}
