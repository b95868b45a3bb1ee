package com.jalrilio.openbleam.features.utils

import com.jalrilio.openbleam.features.core.R
import java.text.DecimalFormat
import kotlin.math.log10
import kotlin.math.pow

object FileUtils {

    private val UNITS = arrayOf("B", "kB", "MB", "GB", "TB")

    /**
     * The icon of a file from its extension: PDF, image, or any other file.
     */
    fun getIconByFileName(fileName: String): Int =
        when (fileName.substringAfterLast('.', "").lowercase()) {
            "pdf" -> R.drawable.ic_file_pdf
            "png", "jpg", "jpeg", "gif", "bmp", "webp", "svg" -> R.drawable.ic_file_image
            else -> R.drawable.ic_file
        }

    /**
     * For example 1536 gives "1.5 kB".
     */
    fun readableFileSize(size: Long): String {
        if (size <= 0) return "0 B"
        val group = (log10(size.toDouble()) / log10(1024.0)).toInt().coerceAtMost(UNITS.size - 1)
        return DecimalFormat("#,##0.#").format(size / 1024.0.pow(group)) + " " + UNITS[group]
    }
}
