package com.pelvafen.app.presentation.screens.financial;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Holds the modules that register FinancialLockViewModel; the private constructor blocks
 * instances.
 */
public final class FinancialLockViewModel_HiltModules {
  private FinancialLockViewModel_HiltModules() {
  }

  @dagger.Module
  public static abstract class BindsModule {
    private BindsModule() {
    }

    /**
     * Maps the FinancialLockViewModel class key to a ViewModel entry.
     */
    @Binds
    @IntoMap
    @LazyClassKey(FinancialLockViewModel.class)
    public abstract ViewModel binds(FinancialLockViewModel viewModel);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * The entry's meaning lies in its key; the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(FinancialLockViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
