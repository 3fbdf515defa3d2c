/*
 * Extracts a zip archive entry by entry into a folder, creating folders as it goes.
 */
package com.dorterel.pdfcad.utils

import java.io.File
import java.io.IOException
import java.util.zip.ZipFile

object ZipUtils {
    /** Unzips zipPath into destDir; true when every entry was written. */
    @Throws(IOException::class)
    fun unzipFile(zipPath: String, destDir: String): Boolean {
        ZipFile(zipPath).use { zip ->
            zip.entries().asSequence().forEach { entry ->
                val target = File(destDir, entry.name)
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    // An entry may come before its folder entry, so its parent folders are made
                    // here.
                    target.parentFile?.mkdirs()
                    zip.getInputStream(entry).use { input -> target.outputStream().use { input.copyTo(it) } }
                }
            }
        }
        // A failing entry throws instead, so reaching this line means every entry was written.
        return true
    }
}
