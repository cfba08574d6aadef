/*
 * Adds IconSwitchWorker's assisted factory to a string-keyed map of worker factories that accepts
 * any ListenableWorker factory.
 */
package fr.quavivia.kairos.work;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface IconSwitchWorker_HiltModule {
  /**
   * The key spells out the worker's full class name and must follow any rename or move.
   */
  @StringKey("fr.quavivia.kairos.work.IconSwitchWorker")
  @IntoMap
  @Binds
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      IconSwitchWorker_AssistedFactory factory);
}
