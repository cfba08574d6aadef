/*
 * Moves schema version 1 to 2 by adding two non-null columns, whose defaults fill the existing
 * rows.
 */
package fr.quavivia.kairos.data.db

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

class KairosDatabase_AutoMigration_1_2_Impl : Migration {
  public constructor() : super(1, 2)

  override fun migrate(connection: SQLiteConnection) {
    connection.execSQL("ALTER TABLE `milestones` ADD COLUMN `outOfWindowChoice` TEXT NOT NULL DEFAULT ''")
    connection.execSQL("ALTER TABLE `reminder_state` ADD COLUMN `lateCount` INTEGER NOT NULL DEFAULT 0")
  }
}
