/*
 * Declares an assisted factory for UpdateCheckWorker; its create method, taking a context and
 * WorkerParameters, comes from WorkerAssistedFactory.
 */
package fr.quavivia.kairos.work;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface UpdateCheckWorker_AssistedFactory extends WorkerAssistedFactory<UpdateCheckWorker> {
}
