/*
 * Enters TemplateEditViewModel into two Dagger map multibindings under a lazy class key. KeyModule
 * adds a true marker, and BindsModule adds the view model typed as ViewModel.
 */
package fr.quavivia.kairos.ui.templates;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TemplateEditViewModel_HiltModules {
  private TemplateEditViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TemplateEditViewModel.class)
    public static boolean provide() {
      // The value is fixed, so only the presence of the entry under the class key carries meaning.
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TemplateEditViewModel.class)
    public abstract ViewModel binds(TemplateEditViewModel viewModel);
  }
}
