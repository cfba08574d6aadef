/*
 * Fills the notifier and scope fields of an existing AlarmReceiver rather than constructing one.
 * injectMembers pulls a ReminderNotifier and a CoroutineScope from the stored providers and writes
 * them through the static inject methods, notifier first, then scope.
 */
package fr.quavivia.kairos.notify;

import dagger.MembersInjector;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

public final class AlarmReceiver_MembersInjector implements MembersInjector<AlarmReceiver> {
  private final Provider<ReminderNotifier> notifierProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private AlarmReceiver_MembersInjector(Provider<ReminderNotifier> notifierProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.notifierProvider = notifierProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public void injectMembers(AlarmReceiver instance) {
    injectNotifier(instance, notifierProvider.get());
    injectScope(instance, scopeProvider.get());
  }

  public static MembersInjector<AlarmReceiver> create(Provider<ReminderNotifier> notifierProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new AlarmReceiver_MembersInjector(notifierProvider, scopeProvider);
  }

  /**
   * Writes the field directly, so AlarmReceiver.notifier must be visible within this package. The
   * static form lets a caller set this one field without going through providers.
   */
  public static void injectNotifier(AlarmReceiver instance, ReminderNotifier notifier) {
    instance.notifier = notifier;
  }

  public static void injectScope(AlarmReceiver instance, CoroutineScope scope) {
    instance.scope = scope;
  }
}
