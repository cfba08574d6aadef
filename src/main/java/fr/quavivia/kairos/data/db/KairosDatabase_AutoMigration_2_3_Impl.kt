/*
 * Moves schema version 2 to 3 by adding nullable latitude and longitude columns to events, left
 * null on existing rows.
 */
package fr.quavivia.kairos.data.db

import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL

class KairosDatabase_AutoMigration_2_3_Impl : Migration {
  public constructor() : super(2, 3)

  override fun migrate(connection: SQLiteConnection) {
    connection.execSQL("ALTER TABLE `events` ADD COLUMN `latitude` REAL DEFAULT NULL")
    connection.execSQL("ALTER TABLE `events` ADD COLUMN `longitude` REAL DEFAULT NULL")
  }
}
