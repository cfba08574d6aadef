/*
 * Moves schema version 3 to 4 by adding a non-null address column to events, set empty on existing
 * rows.
 */
package fr.quavivia.kairos.data.db

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

class KairosDatabase_AutoMigration_3_4_Impl : Migration {
  public constructor() : super(3, 4)

  override fun migrate(connection: SQLiteConnection) {
    connection.execSQL("ALTER TABLE `events` ADD COLUMN `address` TEXT NOT NULL DEFAULT ''")
  }
}
