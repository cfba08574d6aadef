/*
 * Registers the WidgetTickWorker assisted factory in a string-keyed map of worker factories.
 */
package fr.quavivia.kairos.work;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface WidgetTickWorker_HiltModule {
  /**
   * The key equals WidgetTickWorker's fully qualified name, so renaming or moving the class leaves
   * this entry under the old name.
   */
  @Binds
  @IntoMap
  @StringKey("fr.quavivia.kairos.work.WidgetTickWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(WidgetTickWorker_AssistedFactory factory);
}
