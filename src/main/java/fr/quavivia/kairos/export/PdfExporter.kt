/*
 * Renders an event's checklist to a PDF and writes it to a caller-supplied Uri. exportChecklist
 * loads the event, its milestone slots with their tasks and subtasks, and its equipment, then
 * feeds header lines, headings and checkbox rows to the inner PageWriter in document order.
 * PageWriter owns the single open page, its canvas and a top-down y cursor, and it starts pages
 * only when a draw needs room. finish must run before the document is written, and any exception
 * turns the result into false after logging.
 */
package fr.quavivia.kairos.export

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.text.TextPaint
import dagger.hilt.android.qualifiers.ApplicationContext
import fr.quavivia.kairos.R
import fr.quavivia.kairos.data.db.Priority
import fr.quavivia.kairos.data.db.TaskEntity
import fr.quavivia.kairos.data.log.AppLogger
import fr.quavivia.kairos.data.repo.EventRepository
import fr.quavivia.kairos.data.settings.SettingsRepository
import fr.quavivia.kairos.domain.EventOverview
import fr.quavivia.kairos.ui.util.Formats
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Generates the printable PDF checklist with drawn checkboxes. */
@Singleton
class PdfExporter @Inject constructor(
    @ApplicationContext private val context: Context,
    private val events: EventRepository,
    private val settings: SettingsRepository,
    private val logger: AppLogger
) {

    /**
     * Runs on the IO dispatcher; runCatching maps every thrown failure, including a missing event
     * or a null output stream, to a logged false.
     */
    suspend fun exportChecklist(eventId: String, uri: Uri): Boolean = withContext(Dispatchers.IO) {
        runCatching {
            val event = events.getEvent(eventId) ?: error("Event not found")
            val config = EventOverview.config(settings.current())
            val milestones = events.getMilestones(eventId)
            val tasks = events.getTasks(eventId)
            val slots = EventOverview.slots(event, milestones, tasks, config, -Long.MAX_VALUE)
            val equipment = events.getEquipment(eventId)

            val doc = PdfDocument()
            val writer = PageWriter(doc)

            writer.title(event.name)
            writer.text(Formats.dateTime(context, event.dateTime), writer.subtitle)
            if (event.location.isNotBlank()) writer.text(event.location, writer.subtitle)
            if (event.address.isNotBlank()) writer.text(event.address, writer.subtitle)
            if (event.description.isNotBlank()) writer.text(event.description, writer.small)
            writer.space(10f)

            // Each slot gets a heading made of the milestone label and trigger time; a slot with
            // no tasks gets a single small placeholder line.
            for (slot in slots) {
                writer.heading(
                    Formats.milestoneLabel(
                        context, slot.milestone
                    ) + " · " + Formats.dateTime(context, slot.triggerAt)
                )
                if (slot.tasks.isEmpty()) {
                    writer.text(context.getString(R.string.pdf_no_task), writer.small)
                }
                for (task in slot.tasks) {
                    writer.checkbox(taskLine(task), task.done, indent = 0f)
                    // Subtasks are looked up by parent id and indented 22pt, so their box sits
                    // beside the parent's text column.
                    for (sub in slot.subTasks[task.id].orEmpty()) {
                        writer.checkbox(taskLine(sub), sub.done, indent = 22f)
                    }
                }
                writer.space(6f)
            }

            if (equipment.isNotEmpty()) {
                writer.heading(context.getString(R.string.equipment_title))
                for (item in equipment) {
                    // A quantity above 1 goes through the formatted equipment_with_quantity
                    // string; otherwise the bare name is used.
                    val name = if (item.quantity > 1)
                        context.getString(R.string.equipment_with_quantity, item.quantity, item.name)
                    else item.name
                    val line = if (item.note.isBlank()) name else "$name · ${item.note}"
                    writer.checkbox(line, item.packed, indent = 0f)
                }
            }

            writer.finish()
            // Mode "wt" opens the stream for writing with truncation, so a shorter PDF does not
            // leave old bytes behind.
            context.contentResolver.openOutputStream(uri, "wt")?.use { doc.writeTo(it) }
                ?: error("No output stream")
            doc.close()
            logger.info("PDF", "Checklist exported for ${event.name}")
            true
        }.getOrElse { e ->
            logger.error("PDF", "PDF export failed", e)
            false
        }
    }

    /**
     * Builds a row label as the title, an optional lowercased high-priority marker when priority
     * compares at or above HIGH, then the note after " · ".
     */
    private fun taskLine(task: TaskEntity): String = buildString {
        append(task.title)
        if (task.priority >= Priority.HIGH) append(" (").append(context.getString(R.string.priority_high).lowercase()).append(")")
        if (task.note.isNotBlank()) append(" · ").append(task.note)
    }

    private inner class PageWriter(private val doc: PdfDocument) {
        /**
         * 595 by 842 points is A4 at 72 points per inch; content may go down to y = 842 - 48 =
         * 794.
         */
        private val pageWidth = 595
        private val pageHeight = 842
        private val margin = 48f
        private var pageNumber = 0
        private var page: PdfDocument.Page? = null
        private var canvas: Canvas? = null
        /**
         * Baseline cursor measured from the page top; every draw advances it.
         */
        private var y = 0f

        val titlePaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 22f; typeface = Typeface.DEFAULT_BOLD; color = 0xFF3B2F8A.toInt()
        }
        val headingPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 14f; typeface = Typeface.DEFAULT_BOLD; color = 0xFF7A68C4.toInt()
        }
        val subtitle = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 12f; color = 0xFF333333.toInt() }
        val body = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 11.5f; color = 0xFF1C1B22.toInt() }
        val small = TextPaint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 10f; color = 0xFF666666.toInt() }
        private val boxPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; strokeWidth = 1.2f; color = 0xFF7A68C4.toInt()
        }
        private val checkPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE; strokeWidth = 2f; color = 0xFF3A9A1E.toInt()
        }

        private fun newPage() {
            // PdfDocument allows only one open page, so the current page is finished before the
            // next one starts.
            page?.let { doc.finishPage(it) }
            pageNumber++
            val info = PdfDocument.PageInfo.Builder(pageWidth, pageHeight, pageNumber).create()
            page = doc.startPage(info)
            canvas = page!!.canvas
            y = margin
            // The footer is drawn 24pt above the bottom edge, inside the bottom margin, so it
            // never collides with content.
            canvas!!.drawText(context.getString(R.string.pdf_footer, pageNumber), margin, pageHeight - 24f, small)
        }

        private fun ensure(space: Float) {
            // The first call with no page starts page 1, and y then restarts at the margin. A
            // space() made before any page exists is therefore discarded.
            if (page == null || y + space > pageHeight - margin) newPage()
        }

        fun title(text: String) = text(text, titlePaint)

        fun heading(text: String) {
            space(4f)
            text(text, headingPaint)
            ensure(4f)
            // The rule sits 2pt above the cursor, which after text() is 0.4 × 14 = 5.6pt below the
            // heading baseline, so the rule lands just under the glyphs.
            canvas!!.drawLine(margin, y - 2f, pageWidth - margin, y - 2f, boxPaint)
            y += 4f
        }

        /**
         * Each wrapped line uses 1.4 × textSize: one size to reach the baseline and 0.4 for
         * leading. A body line takes 11.5 × 1.4 = 16.1pt, within 595 - 96 = 499pt of width.
         */
        fun text(text: String, paint: TextPaint) {
            val maxWidth = (pageWidth - 2 * margin)
            for (line in wrap(text, paint, maxWidth)) {
                ensure(paint.textSize * 1.4f)
                y += paint.textSize
                canvas!!.drawText(line, margin, y, paint)
                y += paint.textSize * 0.4f
            }
        }

        fun checkbox(text: String, checked: Boolean, indent: Float) {
            val left = margin + indent
            val size = 11f
            // Wrap width leaves 20pt for the box column; at indent 0 it is 595 - 48 - 48 - 20 =
            // 479pt, and at indent 22 it is 457pt.
            val lines = wrap(text, body, (pageWidth - margin - left - 20f))
            // The first line reserves 1.6 × 11.5 = 18.4pt, so the box and its first text line
            // always start on the same page. Continuation lines reserve only 1.4 × size and may
            // spill onto the next page without the box.
            ensure(body.textSize * 1.6f)
            val top = y + 2f
            canvas!!.drawRoundRect(left, top, left + size, top + size, 2f, 2f, boxPaint)
            if (checked) {
                // Two strokes form a tick inside the 11pt box, drawn only for done or packed
                // items.
                canvas!!.drawLine(left + 2.5f, top + 6f, left + 5f, top + 8.5f, checkPaint)
                canvas!!.drawLine(left + 5f, top + 8.5f, left + 9.5f, top + 2.5f, checkPaint)
            }
            lines.forEachIndexed { index, line ->
                if (index > 0) ensure(body.textSize * 1.4f)
                y += body.textSize
                canvas!!.drawText(line, left + 18f, y, body)
                y += body.textSize * 0.45f
            }
            y += 2f
        }

        fun space(points: Float) {
            // Only moves the cursor; overflow is handled by the next ensure call.
            y += points
        }

        fun finish() {
            // Ensures the document has at least one page, holding just the footer, even when
            // nothing was drawn.
            if (page == null) newPage()
            page?.let { doc.finishPage(it) }
            page = null
        }

        /**
         * Greedy wrap: words are added while the joined text measures within maxWidth. A single
         * word wider than maxWidth stays alone on its line unbroken, because the break requires a
         * non-empty current line. Empty paragraphs yield a blank line.
         */
        private fun wrap(text: String, paint: TextPaint, maxWidth: Float): List<String> {
            val out = mutableListOf<String>()
            for (paragraph in text.split('\n')) {
                var current = ""
                for (word in paragraph.split(' ')) {
                    val candidate = if (current.isEmpty()) word else "$current $word"
                    if (paint.measureText(candidate) > maxWidth && current.isNotEmpty()) {
                        out.add(current)
                        current = word
                    } else {
                        current = candidate
                    }
                }
                out.add(current)
            }
            return out
        }
    }
}
