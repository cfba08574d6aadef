/*
 * Lists the ways milestones can be displayed: as a list, a timeline or a calendar.
 */
package fr.quavivia.kairos.data.settings

enum class MilestoneViewMode { LIST, TIMELINE, CALENDAR }
