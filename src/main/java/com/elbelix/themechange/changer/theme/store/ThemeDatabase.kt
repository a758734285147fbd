package com.elbelix.themechange.changer.theme.store

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import entity.ThemeEntity

/**
 * The app's own store of themes (Android's SQLite): a row per theme that was downloaded or whose
 * wallpaper the account unlocked (stored as favorite).
 */
class ThemeDatabase private constructor(context: Context) :
    SQLiteOpenHelper(context, "theme.db", null, 1) {

    private val dao = ThemeDao(this)

    fun themeDao() = dao

    override fun onCreate(db: SQLiteDatabase) {
        // Flags are stored as 0 or 1; the id is the primary key, so there is one row per theme.
        db.execSQL(
            "CREATE TABLE theme (id INTEGER PRIMARY KEY, is_favorite INTEGER NOT NULL DEFAULT 0, " +
                    "is_downloaded INTEGER NOT NULL DEFAULT 0)"
        )
    }

    /**
     * At version 1 nothing runs here; a schema change with a raised version needs its steps
     * written here.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        @Volatile
        private var instance: ThemeDatabase? = null

        /**
         * Checked again under the lock, so two first calls still make one helper; the application
         * context keeps no activity alive.
         */
        fun getInstance(context: Context): ThemeDatabase =
            instance ?: synchronized(this) {
                instance ?: ThemeDatabase(context.applicationContext).also { instance = it }
            }
    }
}

class ThemeDao(private val helper: SQLiteOpenHelper) {

    /** The theme's row, if the theme is stored at all (downloaded). */
    fun findById(id: Long): ThemeEntity? = find("id = ?", id)

    /** The theme's row if the account unlocked its wallpaper (a favorite row), else null. */
    fun load(id: Long): ThemeEntity? = find("id = ? AND is_favorite = 1", id)

    /** Writes whether the theme is downloaded, keeping the rest of its row; adds the row if none. */
    fun update(theme: ThemeEntity) {
        // Only the downloaded flag is written, so an existing favorite flag is kept.
        val values = ContentValues().apply { put("is_downloaded", theme.isDownloaded) }
        val db = helper.writableDatabase
        // When no row matched, the theme is inserted with its own favorite flag.
        if (db.update("theme", values, "id = ?", arrayOf(theme.id.toString())) == 0) {
            insert(theme)
        }
    }

    /** Stores the row, replacing the theme's stored one. */
    fun insert(theme: ThemeEntity) {
        val values = ContentValues().apply {
            put("id", theme.id)
            put("is_favorite", theme.isFavorite)
            put("is_downloaded", theme.isDownloaded)
        }
        // Replace overwrites both flags of an existing row.
        helper.writableDatabase.insertWithOnConflict("theme", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    private fun find(selection: String, id: Long): ThemeEntity? =
        helper.readableDatabase.query(
            "theme", arrayOf("id", "is_favorite", "is_downloaded"), selection, arrayOf(id.toString()),
            null, null, null
        ).use {
            // No row gives null; the id is the primary key, so at most one row matches.
            if (!it.moveToFirst()) return null
            ThemeEntity().apply {
                this.id = it.getLong(0)
                // Any non-zero value reads as true.
                isFavorite = it.getInt(1) != 0
                isDownloaded = it.getInt(2) != 0
            }
        }
}
