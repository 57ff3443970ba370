package com.pelvafen.app.presentation.screens.financial;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast",
    "deprecation"
})
public final class FinancialLockViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive true returned by the module.
    return provide();
  }

  public static FinancialLockViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FinancialLockViewModel_HiltModules.KeyModule.provide();
  }

  // INSTANCE is built the first time create() touches this holder, and the JVM runs that
  // initialization only once, even under concurrent calls.
  private static final class InstanceHolder {
    private static final FinancialLockViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FinancialLockViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
