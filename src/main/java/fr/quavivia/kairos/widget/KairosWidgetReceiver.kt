/*
 * Connects the widget to Android's app-widget broadcasts, with rendering delegated to a
 * KairosWidget instance.
 */
package fr.quavivia.kairos.widget

import androidx.glance.appwidget.GlanceAppWidget
import androidx.glance.appwidget.GlanceAppWidgetReceiver

/** Receiver du widget. */
class KairosWidgetReceiver : GlanceAppWidgetReceiver() {
    override val glanceAppWidget: GlanceAppWidget = KairosWidget()
}
