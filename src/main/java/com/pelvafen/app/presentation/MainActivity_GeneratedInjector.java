package com.pelvafen.app.presentation;

/**
 * A component implementing this sets MainActivity's injected members when called.
 */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
