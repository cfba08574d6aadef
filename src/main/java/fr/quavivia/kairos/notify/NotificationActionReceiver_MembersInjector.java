/*
 * Sets the notifier and scope fields on a NotificationActionReceiver that already exists.
 * injectMembers fetches a ReminderNotifier and a CoroutineScope from the providers given to create
 * and assigns them, in that order, through the two static methods. Calling injectMembers again
 * replaces both fields with whatever the providers return at that time.
 */
package fr.quavivia.kairos.notify;

import dagger.MembersInjector;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class NotificationActionReceiver_MembersInjector implements MembersInjector<NotificationActionReceiver> {
  private final Provider<ReminderNotifier> notifierProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private NotificationActionReceiver_MembersInjector(
      Provider<ReminderNotifier> notifierProvider, Provider<CoroutineScope> scopeProvider) {
    this.notifierProvider = notifierProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public void injectMembers(NotificationActionReceiver instance) {
    injectNotifier(instance, notifierProvider.get());
    injectScope(instance, scopeProvider.get());
  }

  public static MembersInjector<NotificationActionReceiver> create(
      Provider<ReminderNotifier> notifierProvider, Provider<CoroutineScope> scopeProvider) {
    return new NotificationActionReceiver_MembersInjector(notifierProvider, scopeProvider);
  }

  public static void injectNotifier(NotificationActionReceiver instance,
      ReminderNotifier notifier) {
    instance.notifier = notifier;
  }

  /**
   * Plain field assignment with no null check, so a null scope is stored as is.
   */
  public static void injectScope(NotificationActionReceiver instance, CoroutineScope scope) {
    instance.scope = scope;
  }
}
