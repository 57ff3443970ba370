/*
 * Supplies RegisterViewModel objects built from a LoginUseCase. The factory holds one provider;
 * get() reads it on each call and passes the use case to newInstance, which calls the constructor,
 * so no view model is reused between calls. create wraps the provider, and newInstance can be used
 * directly.
 */
package com.pelvafen.app.presentation.screens.register;

import com.pelvafen.app.domain.usecase.LoginUseCase;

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
public final class RegisterViewModel_Factory implements Factory<RegisterViewModel> {
  private final Provider<LoginUseCase> loginUseCaseProvider;

  public RegisterViewModel_Factory(Provider<LoginUseCase> loginUseCaseProvider) {
    this.loginUseCaseProvider = loginUseCaseProvider;
  }

  @Override
  public RegisterViewModel get() {
    return newInstance(loginUseCaseProvider.get());
  }

  public static RegisterViewModel_Factory create(Provider<LoginUseCase> loginUseCaseProvider) {
    return new RegisterViewModel_Factory(loginUseCaseProvider);
  }

  public static RegisterViewModel newInstance(LoginUseCase loginUseCase) {
    return new RegisterViewModel(loginUseCase);
  }
}
