package fr.quavivia.kairos.domain

/** Saisons et costumes. */
enum class Season {
    BASE,
    JANUARY,
    FEBRUARY,
    MARCH,
    APRIL,
    MAY,
    JUNE,
    JULY,
    AUGUST,
    SEPTEMBER,
    OCTOBER,
    NOVEMBER,
    DECEMBER,
    SWISS,
    ;

    companion object {
        /** Toutes les saisons sauf BASE. */
        val costumes: List<Season> get() = entries.filter { it != BASE }
    }
}
