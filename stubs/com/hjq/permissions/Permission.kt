// Stand-in for the XXPermissions library (not served by any registry here): only the members the app calls.
package com.hjq.permissions

object Permission {
    const val MANAGE_EXTERNAL_STORAGE = "android.permission.MANAGE_EXTERNAL_STORAGE"
}
