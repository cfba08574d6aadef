package fr.quavivia.kairos.ui.components

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.KeyboardCapitalization

/** Names: each word starts upper case. */
val wordsKeyboard = KeyboardOptions(capitalization = KeyboardCapitalization.Words)

/** Free text: each sentence starts upper case. */
val sentenceKeyboard = KeyboardOptions(capitalization = KeyboardCapitalization.Sentences)

/** Addresses, user names: typed as is. */
val plainKeyboard = KeyboardOptions(capitalization = KeyboardCapitalization.None, autoCorrectEnabled = false)
