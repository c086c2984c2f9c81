/*
 * Answers check, request and openSettings calls for named permission groups and replies through
 * PluginResult. handleMethodCall first maps the group name to Android runtime permissions,
 * picking some by SDK level. It then either computes a status, or checks manifest declarations
 * before handing off to BridgeRegistry.requestPermissions, or opens the app's system settings
 * page. A status combines live grants with a per-group boolean from the "mygo.permissions"
 * preferences, which separates denied from notDetermined; this code only reads that flag.
 */
package app.bridge

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import app.plugin.PluginResult
import org.json.JSONObject

class PermissionPlugin {

    companion object {
        /**
         * Returns "granted" only when every listed permission is granted. Otherwise it returns
         * "denied" if the stored flag for this group is set, else "notDetermined". An empty array
         * counts as all granted, for example bluetooth below SDK 31.
         */
        @JvmStatic
        fun getPermissionStatus(permission: String, androidPermissions: Array<String>): String {
            val context = AppBridge.getAppContext()

            if (permission == "notifications") {
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                // When notifications are disabled, the runtime check is skipped. With no runtime
                // permission to request (an empty array), the answer is always "denied". When
                // notifications are enabled, the code falls through to the normal grant check.
                if (!manager.areNotificationsEnabled()) {
                    val prefs = AppBridge.getAppContext().getSharedPreferences("mygo.permissions", Context.MODE_PRIVATE)
                    val requested = prefs.getBoolean(permission, false)
                    if (requested || androidPermissions.isEmpty()) {
                        return "denied"
                    } else {
                        return "notDetermined"
                    }
                }
            }

            var anyDenied = false
            // A single missing grant, such as coarse location while fine location is granted,
            // makes the whole group not granted.
            for (androidPermission in androidPermissions) {
                if (context.checkSelfPermission(androidPermission) != PackageManager.PERMISSION_GRANTED) {
                    anyDenied = true
                    break
                }
            }

            if (!anyDenied) {
                return "granted"
            }

            val prefs = AppBridge.getAppContext().getSharedPreferences("mygo.permissions", Context.MODE_PRIVATE)
            val requested = prefs.getBoolean(permission, false)
            return if (requested) {
                "denied"
            } else {
                "notDetermined"
            }
        }
    }

    fun handleMethodCall(method: String, args: JSONObject, result: PluginResult) {
        val permission = args.optString("permission")
        // Unknown group names map to null, which check and request reject with an error;
        // openSettings ignores the name.
        val androidPermissions = when (permission) {
            "camera" -> arrayOf(Manifest.permission.CAMERA)
            "microphone" -> arrayOf(Manifest.permission.RECORD_AUDIO)
            "photos" -> if (Build.VERSION.SDK_INT >= 33) {
                arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
            } else {
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            }
            "contacts" -> arrayOf(Manifest.permission.READ_CONTACTS)
            "calendars" -> arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
            "location" -> arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            "notifications" -> if (Build.VERSION.SDK_INT >= 33) {
                arrayOf(Manifest.permission.POST_NOTIFICATIONS)
            } else {
                emptyArray<String>()
            }
            "bluetooth" -> if (Build.VERSION.SDK_INT >= 31) {
                arrayOf(Manifest.permission.BLUETOOTH_CONNECT)
            } else {
                emptyArray<String>()
            }
            else -> null
        }

        when (method) {
            "check" -> {
                if (androidPermissions == null) {
                    result.error(NativeException())
                    return
                }
                val payload = JSONObject().put("status", getPermissionStatus(permission, androidPermissions))
                result.success(payload)
            }

            "request" -> {
                if (androidPermissions == null) {
                    result.error(NativeException())
                    return
                }

                val context = AppBridge.getAppContext()
                val packageInfo = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_PERMISSIONS)
                // A null requestedPermissions list is treated as empty, so every request then
                // fails the declaration check below.
                val grantedAndroidPermissions = packageInfo.requestedPermissions ?: arrayOf()

                // every permission must be declared in the manifest before it can be requested
                for (androidPermission in androidPermissions) {
                    if (grantedAndroidPermissions.indexOf(androidPermission) < 0) {
                        val androidjoined = androidPermissions.joinToString(
                            separator = ", ",
                            prefix = "",
                            postfix = ""
                        ) {
                            "${it}"
                        }
                        // The message lists the whole group, not only the undeclared entry.
                        val message = "android.permissions lacks ${androidjoined}"

                        result.error(NativeException("NoUsageDescription", message))
                        return
                    }
                }

                // No reply is sent here; result goes to PermissionGrantCallback together with the
                // group name and its permissions.
                BridgeRegistry.requestPermissions(
                    androidPermissions,
                    PermissionGrantCallback(this, permission, result, androidPermissions)
                )
            }

            "openSettings" -> {
                val context = AppBridge.getAppContext()
                val uri = Uri.parse("package:" + context.packageName)
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                (app.bridge.AppBridge.activity ?: context).startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                result.success(null)
            }

            else -> {
                result.error(NativeException("NoMethod", method))
            }
        }
    }
}
