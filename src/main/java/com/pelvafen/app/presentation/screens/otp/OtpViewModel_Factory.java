/*
 * Supplies OtpViewModel objects from one VerifyOtpUseCase provider. get() reads the provider once
 * per call and hands the use case to newInstance, which builds a new view model each time. create
 * wraps a provider in a factory, and newInstance serves callers that already have the use case.
 */
package com.pelvafen.app.presentation.screens.otp;

import com.pelvafen.app.domain.usecase.VerifyOtpUseCase;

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
public final class OtpViewModel_Factory implements Factory<OtpViewModel> {
  private final Provider<VerifyOtpUseCase> verifyOtpUseCaseProvider;

  public OtpViewModel_Factory(Provider<VerifyOtpUseCase> verifyOtpUseCaseProvider) {
    this.verifyOtpUseCaseProvider = verifyOtpUseCaseProvider;
  }

  @Override
  public OtpViewModel get() {
    return newInstance(verifyOtpUseCaseProvider.get());
  }

  public static OtpViewModel_Factory create(
      Provider<VerifyOtpUseCase> verifyOtpUseCaseProvider) {
    return new OtpViewModel_Factory(verifyOtpUseCaseProvider);
  }

  public static OtpViewModel newInstance(VerifyOtpUseCase verifyOtpUseCase) {
    return new OtpViewModel(verifyOtpUseCase);
  }
}
