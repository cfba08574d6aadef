/*
 * Closed set of onboarding outcomes: create an event, open sync, or finish.
 */
package fr.quavivia.kairos.ui.onboarding

sealed interface OnboardingResult {
    data class CreateEvent(val templateId: String?) : OnboardingResult

    data object OpenSync : OnboardingResult

    data object Done : OnboardingResult
}
