/*
 * Declares one method through which an implementer fills an AlarmReceiver's injected fields.
 */
package fr.quavivia.kairos.notify;

public interface AlarmReceiver_GeneratedInjector {
  void injectAlarmReceiver(AlarmReceiver alarmReceiver);
}
