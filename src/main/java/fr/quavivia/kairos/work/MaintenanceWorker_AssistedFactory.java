/*
 * Assisted factory type that builds MaintenanceWorker from a run-time Context and
 * WorkerParameters.
 */
package fr.quavivia.kairos.work;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface MaintenanceWorker_AssistedFactory extends WorkerAssistedFactory<MaintenanceWorker> {
}
