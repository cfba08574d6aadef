/*
 * Holds a fixed catalogue of five preset templates, built from nested immutable data classes. Each
 * Template carries a key, string resource ids for its name and description, a list of milestones
 * and a list of equipment. Each Milestone pairs an amount with an OffsetUnit and owns its tasks.
 * Tasks and equipment hold resource ids rather than text, so the caller has to resolve them
 * against resources before showing them.
 */
package fr.quavivia.kairos.data.repo

import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.OffsetUnit
import fr.quavivia.kairos.data.db.Priority

/**
 * Gabarits pré-configurés. Les noms sont des ressources de chaîne, les
 * échéances sont en durée pure (unité + quantité), jamais en date absolue.
 */
object DefaultTemplates {

    /**
     * title is a string resource id, not literal text. priority takes an Int constant from
     * Priority and falls back to Priority.NORMAL when omitted, as most tasks here do.
     */
    data class Task(val title: Int, val priority: Int = Priority.NORMAL)
    /**
     * amount and unit together form one duration, so Milestone(2, OffsetUnit.WEEKS, …) means two
     * weeks. An amount of 0 with DAYS closes every template's list, and the amount is never read
     * apart from its unit.
     */
    data class Milestone(val amount: Int, val unit: OffsetUnit, val tasks: List<Task>)
    /**
     * quantity defaults to 1. Only two entries override it: the second hike item with 2 and the
     * seventh track-day item with 4.
     */
    data class Equipment(val name: Int, val quantity: Int = 1)
    /**
     * key is a plain string and differs for each of the five templates, while name and description
     * are resource ids. Every template passes equipment by name, and the restaurant template
     * passes an empty list, so callers must accept a template with no equipment.
     */
    data class Template(
        val key: String,
        val name: Int,
        val description: Int,
        val milestones: List<Milestone>,
        val equipment: List<Equipment>
    )

    /**
     * Lists the templates in a fixed order: holidays, restaurant, picnic, hike, then trackday.
     * Within each template, milestones run from the largest offset down to zero. For example,
     * holidays goes 2 months, 1 month, 2 weeks, 3 days, 1 day, then 0 days, so a new entry should
     * be placed by its duration to keep that order.
     */
    val all = listOf(
        // Vacances
        Template(
            "holidays", R.string.tpl_holidays, R.string.tpl_holidays_desc,
            listOf(
                Milestone(2, OffsetUnit.MONTHS, listOf(Task(R.string.tpl_holidays_t1, Priority.HIGH), Task(R.string.tpl_holidays_t2, Priority.HIGH))),
                Milestone(1, OffsetUnit.MONTHS, listOf(Task(R.string.tpl_holidays_t3), Task(R.string.tpl_holidays_t4))),
                Milestone(2, OffsetUnit.WEEKS, listOf(Task(R.string.tpl_holidays_t5), Task(R.string.tpl_holidays_t6))),
                Milestone(3, OffsetUnit.DAYS, listOf(Task(R.string.tpl_holidays_t7), Task(R.string.tpl_holidays_t8))),
                Milestone(1, OffsetUnit.DAYS, listOf(Task(R.string.tpl_holidays_t9), Task(R.string.tpl_holidays_t10), Task(R.string.tpl_holidays_t11))),
                Milestone(0, OffsetUnit.DAYS, listOf(Task(R.string.tpl_holidays_t12), Task(R.string.tpl_holidays_t13)))
            ),
            equipment = listOf(
                Equipment(R.string.tpl_holidays_e1), Equipment(R.string.tpl_holidays_e2),
                Equipment(R.string.tpl_holidays_e3), Equipment(R.string.tpl_holidays_e4),
                Equipment(R.string.tpl_holidays_e5), Equipment(R.string.tpl_holidays_e6)
            )
        ),
        // Restaurant
        Template(
            "restaurant", R.string.tpl_restaurant, R.string.tpl_restaurant_desc,
            listOf(
                Milestone(7, OffsetUnit.DAYS, listOf(Task(R.string.tpl_restaurant_t1, Priority.HIGH))),
                Milestone(1, OffsetUnit.DAYS, listOf(Task(R.string.tpl_restaurant_t2))),
                Milestone(0, OffsetUnit.DAYS, listOf(Task(R.string.tpl_restaurant_t3)))
            ),
            equipment = emptyList()
        ),
        // Pique-nique
        Template(
            "picnic", R.string.tpl_picnic, R.string.tpl_picnic_desc,
            listOf(
                Milestone(1, OffsetUnit.DAYS, listOf(Task(R.string.tpl_picnic_t1), Task(R.string.tpl_picnic_t2))),
                Milestone(0, OffsetUnit.DAYS, listOf(Task(R.string.tpl_picnic_t3), Task(R.string.tpl_picnic_t4)))
            ),
            equipment = listOf(
                Equipment(R.string.tpl_picnic_e1), Equipment(R.string.tpl_picnic_e2),
                Equipment(R.string.tpl_picnic_e3), Equipment(R.string.tpl_picnic_e4),
                Equipment(R.string.tpl_picnic_e5), Equipment(R.string.tpl_picnic_e6)
            )
        ),
        // Randonnée
        Template(
            "hike", R.string.tpl_hike, R.string.tpl_hike_desc,
            listOf(
                Milestone(3, OffsetUnit.DAYS, listOf(Task(R.string.tpl_hike_t1), Task(R.string.tpl_hike_t2))),
                Milestone(1, OffsetUnit.DAYS, listOf(Task(R.string.tpl_hike_t3), Task(R.string.tpl_hike_t4))),
                Milestone(0, OffsetUnit.DAYS, listOf(Task(R.string.tpl_hike_t5)))
            ),
            equipment = listOf(
                Equipment(R.string.tpl_hike_e1), Equipment(R.string.tpl_hike_e2, 2),
                Equipment(R.string.tpl_hike_e3), Equipment(R.string.tpl_hike_e4),
                Equipment(R.string.tpl_hike_e5), Equipment(R.string.tpl_hike_e6),
                Equipment(R.string.tpl_hike_e7)
            )
        ),
        // Track day
        Template(
            "trackday", R.string.tpl_track, R.string.tpl_track_desc,
            listOf(
                Milestone(1, OffsetUnit.MONTHS, listOf(Task(R.string.tpl_track_t1, Priority.HIGH))),
                Milestone(7, OffsetUnit.DAYS, listOf(
                    Task(R.string.tpl_track_t2, Priority.HIGH), Task(R.string.tpl_track_t3, Priority.HIGH),
                    Task(R.string.tpl_track_t4), Task(R.string.tpl_track_t5, Priority.HIGH)
                )),
                Milestone(1, OffsetUnit.DAYS, listOf(Task(R.string.tpl_track_t6), Task(R.string.tpl_track_t7), Task(R.string.tpl_track_t8))),
                Milestone(0, OffsetUnit.DAYS, listOf(Task(R.string.tpl_track_t9)))
            ),
            equipment = listOf(
                Equipment(R.string.tpl_track_e1), Equipment(R.string.tpl_track_e2),
                Equipment(R.string.tpl_track_e3), Equipment(R.string.tpl_track_e4),
                Equipment(R.string.tpl_track_e5), Equipment(R.string.tpl_track_e6),
                Equipment(R.string.tpl_track_e7, 4), Equipment(R.string.tpl_track_e8),
                Equipment(R.string.tpl_track_e9), Equipment(R.string.tpl_track_e10)
            )
        )
    )
}
