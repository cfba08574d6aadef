/*
 * Declares one method through which an implementer fills a RescheduleReceiver's injected fields.
 */
package fr.quavivia.kairos.notify;

public interface RescheduleReceiver_GeneratedInjector {
  void injectRescheduleReceiver(RescheduleReceiver rescheduleReceiver);
}
