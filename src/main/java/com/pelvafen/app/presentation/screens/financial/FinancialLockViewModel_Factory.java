/*
 * Supplies FinancialLockViewModel objects. The factory keeps one provider of FinancialRepository;
 * get() reads it and passes the repository to newInstance, which calls the view model's
 * constructor. A new view model is created on every get(), while whether the repository is shared
 * depends on how its provider is bound. create builds the factory from the provider.
 */
package com.pelvafen.app.presentation.screens.financial;

import com.pelvafen.app.domain.repository.FinancialRepository;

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
public final class FinancialLockViewModel_Factory implements Factory<FinancialLockViewModel> {
  private final Provider<FinancialRepository> financialRepositoryProvider;

  public FinancialLockViewModel_Factory(
      Provider<FinancialRepository> financialRepositoryProvider) {
    this.financialRepositoryProvider = financialRepositoryProvider;
  }

  @Override
  public FinancialLockViewModel get() {
    return newInstance(financialRepositoryProvider.get());
  }

  public static FinancialLockViewModel_Factory create(
      Provider<FinancialRepository> financialRepositoryProvider) {
    return new FinancialLockViewModel_Factory(financialRepositoryProvider);
  }

  public static FinancialLockViewModel newInstance(FinancialRepository financialRepository) {
    return new FinancialLockViewModel(financialRepository);
  }
}
