package fr.quavivia.kairos.ui.settings

// Adapts SettingsViewModel.setMoodIcon, whose Job result is dropped, to a (Boolean) -> Unit callback.
internal class SetMoodIconReference(
    private val viewModel: SettingsViewModel,
) : (Boolean) -> Unit {
    /**
     * This callback keeps the view model referenced for as long as it lives.
     */
    override fun invoke(enabled: Boolean) {
        viewModel.setMoodIcon(enabled)
    }
}
