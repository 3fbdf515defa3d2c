package com.dorterel.pdfcad.constant

/** The app's server. */
object ApiConfig {
    /** The address of both servers: the one setting, pointed at this machine. */
    var BASE_URL = "http://127.0.0.1:8080/"

    val requestOpenTime get() = BASE_URL + "api/openTime"
    val login get() = BASE_URL + "api/login"
    val requestChannel get() = BASE_URL + "api/channel"
    val requestUserDetail get() = BASE_URL + "api/userDetail"
    val requestUserEdit get() = BASE_URL + "api/userEdit"
    val requestLogout get() = BASE_URL + "api/logout"
    val download get() = BASE_URL + "api/download"
    val downloadList get() = BASE_URL + "api/downloadList"
    val downloadDel get() = BASE_URL + "api/downloadDel"
}
