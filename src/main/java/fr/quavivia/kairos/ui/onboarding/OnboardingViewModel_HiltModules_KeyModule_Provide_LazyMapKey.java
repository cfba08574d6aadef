/*
 * Keeps the same OnboardingViewModel key string for the KeyModule boolean entry.
 */
package fr.quavivia.kairos.ui.onboarding;

public final class OnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static OnboardingViewModel keepFieldType;

  public static String lazyClassKeyName = "fr.quavivia.kairos.ui.onboarding.OnboardingViewModel";
}
