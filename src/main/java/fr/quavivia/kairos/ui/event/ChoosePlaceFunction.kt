package fr.quavivia.kairos.ui.event

import fr.quavivia.kairos.data.weather.Place

/** Appelé quand l'utilisateur choisit un lieu. */
fun choosePlaceCallback(viewModel: EventEditViewModel): (Place) -> Unit = viewModel::choosePlace
