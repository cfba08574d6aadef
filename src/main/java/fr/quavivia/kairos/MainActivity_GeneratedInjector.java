/*
 * Declares the hook a component implements to inject a MainActivity instance.
 */
package fr.quavivia.kairos;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
