/*
 * Registers FinancialLockViewModel with Hilt under its class key in two places. BindsModule lives
 * in the ViewModelComponent and binds the view model as an entry of the ViewModel map. KeyModule
 * lives in the ActivityRetainedComponent and contributes the matching key to the view-model key
 * set.
 */
package com.pelvafen.app.presentation.screens.financial;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.hilt.InstallIn;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.internal.lifecycle.HiltViewModelMap;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class FinancialLockViewModel_HiltModules {
  private FinancialLockViewModel_HiltModules() {
  }

  @dagger.Module
  @InstallIn(ViewModelComponent.class)
  public static abstract class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @HiltViewModelMap
    @LazyClassKey(FinancialLockViewModel.class)
    public abstract ViewModel binds(FinancialLockViewModel viewModel);
  }

  @dagger.Module
  @InstallIn(ActivityRetainedComponent.class)
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @HiltViewModelMap.KeySet
    @LazyClassKey(FinancialLockViewModel.class)
    public static boolean provide() {
      // A constant true; the entry is identified by its class key, not by this value.
      return true;
    }
  }
}
