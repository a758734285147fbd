/*
 * SQLite store with two tables: widget_resource rows keyed by version, and widget_item rows keyed
 * by the host's widget id, each pointing at a resource version. Writes replace any row with the
 * same key. Reads turn cursor rows back into objects through toItem and toResource, which parse
 * the enum names stored as text. One instance is shared per application context through get,
 * because the constructor is private.
 */
package repository

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.model.WidgetInfo
import com.elbelix.themechange.changer.widget.WidgetSize
import com.elbelix.themechange.changer.widget.WidgetType
import entity.WidgetState
import model.WidgetItem

/**
 * The widget table (SQLite): the widget resources the account has (widget_resource, keyed by
 * version) and the placed widgets (widget_item, keyed by the host's widget id) with the version of
 * the resource each shows. Also the widget DAO (db.widgetDao).
 */
class WidgetRepository private constructor(private val context: Context) :
    SQLiteOpenHelper(context, "widgets.db", null, 1) {

    /**
     * Runs only when widgets.db does not exist yet.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE widget_resource (version INTEGER PRIMARY KEY, type TEXT NOT NULL, name TEXT NOT NULL," +
                " theme_name TEXT NOT NULL, preview_url TEXT, background_url TEXT, config TEXT)"
        )
        db.execSQL(
            "CREATE TABLE widget_item (widget_id INTEGER PRIMARY KEY, widget_size TEXT NOT NULL," +
                " widget_type TEXT NOT NULL, resource_version INTEGER NOT NULL)"
        )
    }

    /**
     * Called only when the version given to the helper rises above 1, so at version 1 it never
     * runs.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    fun findItem(widgetId: Int?): WidgetItem? {
        // A null id returns null without touching the database.
        widgetId ?: return null
        // widget_id is the primary key, so there is at most one row. The id is bound as text, and
        // the INTEGER column's affinity makes SQLite compare it as a number.
        return readableDatabase.query("widget_item", null, "widget_id = ?", arrayOf(widgetId.toString()), null, null, null)
            .use { if (it.moveToFirst()) it.toItem() else null }
    }

    fun saveItem(item: WidgetItem) {
        val values = ContentValues().apply {
            put("widget_id", item.widgetId)
            // Enums are stored by name, so if a WidgetSize or WidgetType constant is renamed,
            // older rows will throw in valueOf when they are read.
            put("widget_size", item.widgetSize.name)
            put("widget_type", item.widgetType.name)
            put("resource_version", item.resourceVersion)
        }
        // If the id already exists, its old row is deleted and the new one inserted, so placing a
        // widget again with another resource overwrites it.
        writableDatabase.insertWithOnConflict("widget_item", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun saveResource(resource: WidgetState) = saveResources(listOf(resource))

    fun saveResources(resources: List<WidgetState>) {
        val db = writableDatabase
        // One transaction for the whole list. If any insert throws, endTransaction runs without
        // setTransactionSuccessful and every row of the batch is rolled back.
        db.beginTransaction()
        try {
            resources.forEach {
                val values = ContentValues().apply {
                    put("version", it.version)
                    put("type", it.type.name)
                    put("name", it.name)
                    put("theme_name", it.themeName)
                    put("preview_url", it.previewUrl)
                    put("background_url", it.backgroundUrl)
                    put("config", it.config)
                }
                db.insertWithOnConflict("widget_resource", null, values, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** The placed widgets among these ids that show a resource of the table, with it. */
    fun findInfos(widgetIds: IntArray): List<WidgetInfo> {
        val args = widgetIds.map { it.toString() }.toTypedArray()
        // A placed widget whose resource version has no widget_resource row is dropped by the
        // inner join. The column names differ between the two tables, so they need no table
        // prefix.
        val sql = "SELECT * FROM widget_item JOIN widget_resource ON version = resource_version" +
            " WHERE widget_id IN (${args.joinToString(",") { "?" }}) ORDER BY widget_id"
        return readableDatabase.rawQuery(sql, args).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor else null }.map {
                WidgetInfo().apply {
                    widgetItem = it.toItem()
                    widgetResource = it.toResource()
                }
            }.toList()
        }
    }

    fun delete(widgetIds: IntArray) {
        val args = widgetIds.map { it.toString() }.toTypedArray()
        // Only placed widgets are removed; their resources stay in widget_resource.
        writableDatabase.delete("widget_item", "widget_id IN (${args.joinToString(",") { "?" }})", args)
    }

    /** The resources of these versions that the table has. */
    fun findWidgetResource(versions: List<Long>): List<WidgetState> {
        val args = versions.map { it.toString() }.toTypedArray()
        return resources("version IN (${args.joinToString(",") { "?" }})", args)
    }

    /** The resources of one widget type, in the order they were saved. */
    fun findResources(widgetType: WidgetType): List<WidgetState> = resources("type = ?", arrayOf(widgetType.name))

    /**
     * version is an INTEGER PRIMARY KEY and so is the rowid itself. Ordering by rowid therefore
     * sorts by version: versions saved as 9 then 4 come back as 4, 9.
     */
    private fun resources(selection: String, args: Array<String>): List<WidgetState> =
        readableDatabase.query("widget_resource", null, selection, args, null, null, "rowid").use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.toResource() else null }.toList()
        }

    /**
     * Throws if the column is missing from the cursor; a SQL NULL gives null.
     */
    private fun Cursor.string(column: String): String? = getString(getColumnIndexOrThrow(column))

    private fun Cursor.toItem() = WidgetItem().apply {
        widgetId = getInt(getColumnIndexOrThrow("widget_id"))
        // The !! relies on the NOT NULL columns, and valueOf throws on a name the enum doesn't
        // have.
        widgetSize = WidgetSize.valueOf(string("widget_size")!!)
        widgetType = WidgetType.valueOf(string("widget_type")!!)
        resourceVersion = getLong(getColumnIndexOrThrow("resource_version"))
    }

    /**
     * preview_url, background_url and config may be NULL and stay null here.
     */
    private fun Cursor.toResource() = WidgetState(
        version = getLong(getColumnIndexOrThrow("version")),
        type = WidgetType.valueOf(string("type")!!),
        name = string("name")!!,
        themeName = string("theme_name")!!,
        previewUrl = string("preview_url"),
        backgroundUrl = string("background_url"),
        config = string("config")
    )

    companion object {
        private var instance: WidgetRepository? = null

        /** The table of this application (a new one when the application is another). */
        @Synchronized
        fun get(context: Context): WidgetRepository {
            val app = context.applicationContext
            // The cached instance is reused only if it was built for this same application context
            // object; otherwise a new one replaces it. @Synchronized keeps concurrent first calls
            // from building two.
            return instance?.takeIf { it.context === app } ?: WidgetRepository(app).also { instance = it }
        }
    }
}
