/*
 * Registers EventEditViewModel in Hilt's view-model maps. BindsModule maps its lazy class key to
 * the instance as a ViewModel, and KeyModule maps the same key to a fixed true entry.
 */
package fr.quavivia.kairos.ui.event;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class EventEditViewModel_HiltModules {
  private EventEditViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(EventEditViewModel.class)
    public abstract ViewModel binds(EventEditViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(EventEditViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
