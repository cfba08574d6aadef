package fr.quavivia.kairos.domain

import java.time.LocalDate
import java.time.Month
import java.time.MonthDay

/**
 * Saison calendaire de la date — métier pur, testable.
 *
 * Ordre (premier match gagne) :
 * 1. 1er avril.
 * 2. Dimanche des Rameaux → lundi de Pâques.
 * 3. 25–31 mars.
 * 4. 1er–15 janvier.
 * 5. 7–14 février.
 * 6. 4 mai.
 * 7. 18–21 juin.
 * 8. 10–14 juillet.
 * 9. 1er août : Fête nationale suisse.
 * 10. Reste d'août.
 * 11. 1er–15 septembre.
 * 12. 15–31 octobre.
 * 13. Novembre.
 * 14. Décembre.
 * 15. Reste de l'année : la norme.
 */
object SeasonCalendar {

    fun seasonFor(date: LocalDate): Season {
        // MonthDay drops the year, so the inclusive ranges below repeat every year; MonthDay is
        // Comparable, which makes `..` a closed range.
        val md = MonthDay.from(date)
        // Pâques est mobile : calculé pour l'année de la date.
        val easter = easterSunday(date.year)

        // First match wins, so order matters: 1 April stays MARCH even inside the Easter window,
        // and late-March days inside that window give APRIL rather than MARCH.
        return when {
            // 1. 1er avril.
            md == MonthDay.of(Month.APRIL, 1) -> Season.MARCH

            // 2. Du dimanche des Rameaux au lundi de Pâques inclus.
            !date.isBefore(easter.minusDays(7)) && !date.isAfter(easter.plusDays(1)) -> Season.APRIL

            // 3. 25–31 mars.
            md in (MonthDay.of(Month.MARCH, 25))..(MonthDay.of(Month.MARCH, 31)) -> Season.MARCH

            // 4. 1er–15 janvier : jour de l'An.
            md in (MonthDay.of(Month.JANUARY, 1))..(MonthDay.of(Month.JANUARY, 15)) -> Season.JANUARY

            // 5. 7–14 février : la semaine avant la Saint-Valentin.
            md in (MonthDay.of(Month.FEBRUARY, 7))..(MonthDay.of(Month.FEBRUARY, 14)) -> Season.FEBRUARY

            // 6. 4 mai.
            isMayFourth(date) -> Season.MAY

            // 7. 18–21 juin : Fête de la Musique.
            md in (MonthDay.of(Month.JUNE, 18))..(MonthDay.of(Month.JUNE, 21)) -> Season.JUNE

            // 8. 10–14 juillet.
            md in (MonthDay.of(Month.JULY, 10))..(MonthDay.of(Month.JULY, 14)) -> Season.JULY

            // 9. 1er août : Fête nationale suisse.
            isSwissNationalDay(date) -> Season.SWISS

            // 10. Reste d'août.
            date.month == Month.AUGUST -> Season.AUGUST

            // 11. 1er–15 septembre.
            md in (MonthDay.of(Month.SEPTEMBER, 1))..(MonthDay.of(Month.SEPTEMBER, 15)) -> Season.SEPTEMBER

            // 12. 15–31 octobre.
            md in (MonthDay.of(Month.OCTOBER, 15))..(MonthDay.of(Month.OCTOBER, 31)) -> Season.OCTOBER

            // 13. Novembre.
            date.month == Month.NOVEMBER -> Season.NOVEMBER

            // 14. Décembre entier : Noël.
            date.month == Month.DECEMBER -> Season.DECEMBER

            // 15. Le reste de l'année : la norme.
            else -> Season.BASE
        }
    }

    /** 4 mai. */
    fun isMayFourth(date: LocalDate): Boolean =
        date.month == Month.MAY && date.dayOfMonth == 4

    /** 1er août — Fête nationale suisse. */
    fun isSwissNationalDay(date: LocalDate): Boolean =
        date.month == Month.AUGUST && date.dayOfMonth == 1

    /**
     * Dimanche de Pâques du calendrier grégorien — algorithme anonyme de
     * Meeus/Jones/Butcher.
     */
    fun easterSunday(year: Int): LocalDate {
        // a is the year's place in the 19-year lunar cycle; b and c split the year into century
        // and year within the century.
        val a = year % 19
        val b = year / 100
        val c = year % 100
        val d = b / 4
        val e = b % 4
        val f = (b + 8) / 25
        val g = (b - f + 1) / 3
        val h = (19 * a + b - d - g + 15) % 30
        val i = c / 4
        val k = c % 4
        val l = (32 + 2 * e + 2 * i - h - k) % 7
        val m = (a + 11 * h + 22 * l) / 451
        // Dividing the sum by 31 gives 3 (March) or 4 (April), and the remainder plus one gives
        // the day, so Easter falls between 22 March and 25 April.
        val month = (h + l - 7 * m + 114) / 31
        val day = (h + l - 7 * m + 114) % 31 + 1
        return LocalDate.of(year, month, day)
    }
}
