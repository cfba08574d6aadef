package fr.quavivia.kairos.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** A round dot of a category colour, [sizeDp] wide. */
@Composable
fun ColorDot(color: Color, modifier: Modifier = Modifier, sizeDp: Int = 12) {
    Box(modifier.size(sizeDp.dp).clip(CircleShape).background(color))
}
