package repository

import android.app.Application
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import app.AppHolder

/**
 * The app's own SQLite file: the messages kept on this device and the auto greetings.
 */
internal class LocalDatabase private constructor(private val application: Application) :
    SQLiteOpenHelper(application, "ranchat.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE message (id INTEGER PRIMARY KEY AUTOINCREMENT, room_id INTEGER, type TEXT NOT NULL, " +
                "text TEXT, date INTEGER, media TEXT, thumbnail TEXT, width INTEGER NOT NULL, " +
                "height INTEGER NOT NULL, gif INTEGER NOT NULL, timeout INTEGER, room_name TEXT)"
        )
        db.execSQL("CREATE INDEX message_room ON message (room_id, id)")
        db.execSQL("CREATE TABLE greeting (id INTEGER PRIMARY KEY AUTOINCREMENT, text TEXT NOT NULL)")
    }

    // Later versions start from empty tables.
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS message")
        db.execSQL("DROP TABLE IF EXISTS greeting")
        onCreate(db)
    }

    companion object {
        private var helper: LocalDatabase? = null

        /** The database of the running application; a new application (as in tests) opens its own. */
        @Synchronized
        fun get(): SQLiteDatabase {
            val application = AppHolder.application
            val current = helper?.takeIf { it.application === application }
                ?: LocalDatabase(application).also { helper = it }
            return current.writableDatabase
        }
    }
}
