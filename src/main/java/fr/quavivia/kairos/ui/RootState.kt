package fr.quavivia.kairos.ui

import fr.quavivia.kairos.data.settings.AppSettings
import fr.quavivia.kairos.domain.Season

/** État racine : chargement, réglages, saison et cadeau d'anniversaire à offrir. */
data class RootState(
    val loaded: Boolean = false,
    val settings: AppSettings = AppSettings(),
    val season: Season = Season.BASE,
    val birthdayGiftDue: Boolean = false,
)
