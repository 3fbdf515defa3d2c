package com.dorterel.pdfcad.utils

object APKVersionCodeUtils {
    /** The channel this build is published through. */
    fun getFlavor() = "official"
}
