// Stand-in for the XXPermissions library (not served by any registry here): only the members the app calls.
package com.hjq.permissions

import android.Manifest
import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Process
import android.provider.Settings
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

class XXPermissions private constructor(private val context: Context?) {
    private val permissions = mutableListOf<String>()

    fun permission(permission: String): XXPermissions {
        if (permission !in permissions) permissions.add(permission)
        return this
    }

    // Checks the real state synchronously; asks nothing.
    fun request(callback: OnPermissionCallback) {
        val (granted, denied) = permissions.partition { isGranted(it) }
        if (denied.isEmpty()) { callback.onGranted(granted.toMutableList(), true); return }
        if (granted.isNotEmpty()) callback.onGranted(granted.toMutableList(), false)
        // never is always false in this stub, whereas XXPermissions sets it when a permission has
        // been denied for good.
        callback.onDenied(denied.toMutableList(), false)
    }

    private fun isGranted(permission: String): Boolean {
        val ctx = context ?: return false
        if (permission == Permission.MANAGE_EXTERNAL_STORAGE) {
            if (Build.VERSION.SDK_INT < 30) return check(ctx, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            // as Environment.isExternalStorageManager() decides it: the all-files access setting
            return when (ctx.getSystemService(AppOpsManager::class.java)?.unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), ctx.packageName)) {
                AppOpsManager.MODE_ALLOWED -> true
                AppOpsManager.MODE_DEFAULT -> check(ctx, permission)
                else -> false
            }
        }
        return check(ctx, permission)
    }

    private fun check(ctx: Context, p: String) =
        ContextCompat.checkSelfPermission(ctx, p) == PackageManager.PERMISSION_GRANTED

    companion object {
        @JvmStatic fun with(context: Context?) = XXPermissions(context)
        @JvmStatic fun with(fragment: Fragment) = XXPermissions(fragment.context)

        // Opens the settings page where the user grants the permission.
        @JvmStatic fun startPermissionActivity(context: Context?, permissions: List<String>) {
            val ctx = context ?: return
            val uri = Uri.parse("package:" + ctx.packageName)
            val intent = if (Build.VERSION.SDK_INT >= 30)
                Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri)
            else Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
            if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        }
    }
}
