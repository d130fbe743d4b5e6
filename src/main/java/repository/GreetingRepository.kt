/*
 * Reads, adds and removes the greeting table's rows, fetching the database anew on every call, so
 * nothing is held here. Ids come from AUTOINCREMENT and only rise, so sorting by id gives the
 * oldest first.
 */
package repository

import android.content.ContentValues
import model.GreetingItem

/**
 * The auto greetings kept on this device, oldest first.
 */
object GreetingRepository {

    fun getGreetings(): List<GreetingItem> =
        LocalDatabase.get().query("greeting", arrayOf("id", "text"), null, null, null, null, "id").use { cursor ->
            val items = mutableListOf<GreetingItem>()
            while (cursor.moveToNext()) items.add(GreetingItem(cursor.getLong(0), cursor.getString(1)))
            items
        }

    fun addGreeting(text: String): GreetingItem {
        // SQLiteDatabase.insert returns the new row's id, or -1 when the insert fails; that value
        // goes into the item unchecked.
        val id = LocalDatabase.get().insert("greeting", null, ContentValues().apply { put("text", text) })
        return GreetingItem(id, text)
    }

    fun deleteGreeting(id: Long) {
        LocalDatabase.get().delete("greeting", "id = ?", arrayOf(id.toString()))
    }
}
