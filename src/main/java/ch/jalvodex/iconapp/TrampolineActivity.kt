package ch.jalvodex.iconapp

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * Launcher entry point reached through the icon aliases. It records which alias was used,
 * repairs old task records and forwards to the real main activity named in the manifest
 * meta-data, passing the alias along as an Intent extra.
 */
class TrampolineActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val target = mainActivity()
        // Falls back to packageName when the meta-data is missing or unreadable.
        val pkgPrefix = aliasPackage() ?: packageName

        // Remember the alias component this launch came through.
        val ourAlias = EntryRules.aliasOf(intent?.component?.className, pkgPrefix, knownAliases())
        // Set before the main activity starts, so it can read this value; null when the component
        // matches no known alias.
        launchedFrom = ourAlias
        viaEntry = true

        // Runs before startActivity, so the task started below is not yet in appTasks and is never
        // classified here.
        repairOldTasks()

        // Launch the main activity first, then finish this trampoline.
        target?.let { t ->
            val main = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(ComponentName(packageName, t))
                .addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP or
                        Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                )
            intent?.extras?.let { main.putExtras(it) } // forward the incoming extras
            // Added after putExtras, so it replaces any incoming extra with the same key.
            ourAlias?.let { main.putExtra("ch.jalvodex.iconapp.ALIAS", it) }
            // A failed launch is swallowed; finish() below still runs.
            runCatching { startActivity(main) }
        }
        // Reached whether or not a target was resolved, so this activity never stays open.
        finish()
    }

    /**
     * Repairs existing app tasks as classified by [EntryRules.repairFor]:
     * [EntryRules.Repair.SHOW_IN_RECENTS] → `setExcludeFromRecents(false)`,
     * [EntryRules.Repair.REMOVE] → `finishAndRemoveTask()`, [EntryRules.Repair.NONE] → untouched.
     */
    private fun repairOldTasks() {
        runCatching {
            val am = getSystemService(ActivityManager::class.java) ?: return
            for (task in am.appTasks) {
                // Reading taskInfo can throw or yield null for a task that is already gone; such
                // tasks are skipped.
                val base = runCatching { task.taskInfo?.baseIntent }.getOrNull() ?: continue
                when (EntryRules.repairFor(base.component?.className, base.flags, TrampolineActivity::class.java.name)) {
                    EntryRules.Repair.SHOW_IN_RECENTS -> task.setExcludeFromRecents(false)
                    EntryRules.Repair.REMOVE -> task.finishAndRemoveTask()
                    EntryRules.Repair.NONE -> {}
                }
            }
        }
    }

    // The application's manifest meta-data, or null if it can't be read.
    private fun meta() = runCatching {
        packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData
    }.getOrNull()

    /** The real main activity we forward to, resolved from manifest meta-data.
     * null when missing — [onCreate] then only finish()es. */
    private fun mainActivity(): String? = meta()?.getString(META_MAIN)

    /** The package of the main activity class, used as the alias package. null when missing. */
    private fun aliasPackage(): String? = meta()?.getString(META_MAIN)?.substringBeforeLast('.')

    /**
     * The activity aliases targeting this trampoline as short names (e.g. `.a_1`), read from
     * PackageManager including disabled components. Empty on failure.
     */
    private fun knownAliases(): List<String> = runCatching {
        val pkg = aliasPackage() ?: packageName
        packageManager.getPackageInfo(
            packageName,
            PackageManager.GET_ACTIVITIES or PackageManager.MATCH_DISABLED_COMPONENTS
        )
            .activities.orEmpty()
            .filter { it.targetActivity == TrampolineActivity::class.java.name }
            .map {
                // With pkg "ch.jalvodex.iconapp", "ch.jalvodex.iconapp.a_1" becomes ".a_1"; a name
                // outside pkg keeps only its last segment, so "x.y.b" becomes ".b".
                if (it.name.startsWith("$pkg.")) it.name.removePrefix(pkg)
                else "." + it.name.substringAfterLast('.')
            }
    }.getOrElse { emptyList() }

    companion object {
        /** Manifest meta-data key naming the main activity class. */
        const val META_MAIN = "ch.jalvodex.iconapp.MAIN"

        /** The launcher alias the last launch came through (e.g. `.a_1`), or null. */
        @Volatile
        var launchedFrom: String? = null

        /** True once [onCreate] has run in this process. */
        @Volatile
        var viaEntry: Boolean = false
    }
}
