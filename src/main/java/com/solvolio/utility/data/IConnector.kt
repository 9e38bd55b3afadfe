package com.solvolio.utility.data

import android.database.sqlite.SQLiteDatabase

/**
 * An open connection to a SQLite database, released with [close].
 */
interface IConnector {
    val connection: SQLiteDatabase

    fun close()
}
