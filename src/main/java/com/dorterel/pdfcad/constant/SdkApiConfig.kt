package com.dorterel.pdfcad.constant

/** The conversion server. */
object SdkApiConfig {
    val upload get() = ApiConfig.BASE_URL + "sdk/upload"
    val getPollings get() = ApiConfig.BASE_URL + "sdk/getPollings"
}
