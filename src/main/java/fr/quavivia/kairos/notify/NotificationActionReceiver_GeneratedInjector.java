/*
 * Declares one method through which an implementer fills a NotificationActionReceiver's injected
 * fields.
 */
package fr.quavivia.kairos.notify;

public interface NotificationActionReceiver_GeneratedInjector {
  void injectNotificationActionReceiver(NotificationActionReceiver notificationActionReceiver);
}
