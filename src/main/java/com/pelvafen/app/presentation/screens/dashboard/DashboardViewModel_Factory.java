/*
 * Supplies DashboardViewModel objects to the injection framework. The constructor only stores four
 * providers. get() asks each provider for its value and passes the results to newInstance, which
 * runs the view model's constructor, so every get() call returns a new view model. create wraps
 * the providers in a factory. newInstance can be called on its own when the start, stop, status
 * and auth dependencies are already in hand.
 */
package com.pelvafen.app.presentation.screens.dashboard;

import com.pelvafen.app.domain.repository.AuthRepository;
import com.pelvafen.app.domain.usecase.GetVpnStatusUseCase;
import com.pelvafen.app.domain.usecase.StartVpnUseCase;
import com.pelvafen.app.domain.usecase.StopVpnUseCase;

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
public final class DashboardViewModel_Factory implements Factory<DashboardViewModel> {
  private final Provider<StartVpnUseCase> startVpnUseCaseProvider;

  private final Provider<StopVpnUseCase> stopVpnUseCaseProvider;

  private final Provider<GetVpnStatusUseCase> getVpnStatusUseCaseProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public DashboardViewModel_Factory(Provider<StartVpnUseCase> startVpnUseCaseProvider,
      Provider<StopVpnUseCase> stopVpnUseCaseProvider,
      Provider<GetVpnStatusUseCase> getVpnStatusUseCaseProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.startVpnUseCaseProvider = startVpnUseCaseProvider;
    this.stopVpnUseCaseProvider = stopVpnUseCaseProvider;
    this.getVpnStatusUseCaseProvider = getVpnStatusUseCaseProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public DashboardViewModel get() {
    // Java evaluates the four provider calls left to right, so if one of them throws, the later
    // providers are never asked and no view model is built.
    return newInstance(startVpnUseCaseProvider.get(), stopVpnUseCaseProvider.get(), getVpnStatusUseCaseProvider.get(), authRepositoryProvider.get());
  }

  public static DashboardViewModel_Factory create(
      Provider<StartVpnUseCase> startVpnUseCaseProvider,
      Provider<StopVpnUseCase> stopVpnUseCaseProvider,
      Provider<GetVpnStatusUseCase> getVpnStatusUseCaseProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new DashboardViewModel_Factory(startVpnUseCaseProvider, stopVpnUseCaseProvider, getVpnStatusUseCaseProvider, authRepositoryProvider);
  }

  // This is the only place the view model's constructor is called; both get() and callers that
  // already hold the dependencies go through it.
  public static DashboardViewModel newInstance(StartVpnUseCase startVpnUseCase,
      StopVpnUseCase stopVpnUseCase, GetVpnStatusUseCase getVpnStatusUseCase,
      AuthRepository authRepository) {
    return new DashboardViewModel(startVpnUseCase, stopVpnUseCase, getVpnStatusUseCase, authRepository);
  }
}
