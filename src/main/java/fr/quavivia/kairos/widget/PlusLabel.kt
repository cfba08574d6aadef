/*
 * Defines a standalone Glance composable that draws a bold white 20 sp plus sign, the same text
 * the widget's circular add button draws inline.
 */
package fr.quavivia.kairos.widget

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.sp
import androidx.glance.text.FontWeight
import androidx.glance.text.Text
import androidx.glance.text.TextStyle
import androidx.glance.unit.ColorProvider

internal val plusLabel: @Composable () -> Unit = {
    Text(
        text = "+",
        style = TextStyle(color = ColorProvider(Color.White), fontSize = 20.sp, fontWeight = FontWeight.Bold),
    )
}
