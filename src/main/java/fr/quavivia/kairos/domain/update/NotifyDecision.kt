package fr.quavivia.kairos.domain.update

/** Décision de notification de mise à jour (résultat explicite, testable pur). */
enum class NotifyDecision {
    /**
     * Apart from NOTIFY, entries follow the order in which notifyDecision tests them.
     */
    NOTIFY,
    NO_VERSION,
    ALREADY_NOTIFIED,
    APP_OPEN,
    WAIT_AFTER_WINDOW,
    OUTSIDE_HOURS,
}
