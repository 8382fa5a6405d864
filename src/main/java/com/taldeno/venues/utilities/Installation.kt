package com.taldeno.venues.utilities

import android.content.Context
import java.io.File
import java.util.UUID

/**
 * The app install id: a random UUID kept in a file in the app's private storage, so it stays the
 * same across runs until generateNewId replaces it.
 */
object Installation {
    private const val INSTALLATION = "INSTALLATION"
    private var sID: String? = null

    /**
     * Synchronized so two threads cannot each write a different first id.
     */
    @Synchronized
    fun id(context: Context): String {
        if (sID == null) {
            val installation = File(context.filesDir, INSTALLATION)
            if (!installation.exists()) {
                // Written only when no file exists. The id is then cached in sID, so the file is
                // read once per process.
                installation.writeText(UUID.randomUUID().toString())
            }
            sID = installation.readText()
        }
        return sID!!
    }

    @Synchronized
    fun generateNewId(context: Context) {
        val newId = UUID.randomUUID().toString()
        File(context.filesDir, INSTALLATION).writeText(newId)
        // The cache is updated along with the file, so id() returns the new value at once.
        sID = newId
    }
}
