/*
 * Reads device and network facts and drives the self-update install for an app whose context and
 * current activity come from Native. The network helpers query ConnectivityManager and skip VPN
 * transports. One picks a LAN IPv4 address, and the other lists the DNS servers of the active
 * network. installUpdate checks an APK path against the app's updates folder, then compares
 * package name, version and signers with the installed package before handing a content URI to the
 * system installer. It reports every outcome as a status string instead of throwing, and
 * getSigners builds the signer sets that both sides of that comparison use.
 */
package app.device

import android.app.UiModeManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import dev.mygo.Native
import java.io.File
import java.net.Inet4Address

object DeviceInfo {
    /**
     * Returns true when either the UI mode is television or the leanback feature is present, so a
     * device that reports only one of them still counts.
     */
    @JvmStatic
    fun isTV(): Boolean {
        val context = Native.context
        val uiModeManager = context.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager
        return uiModeManager.currentModeType == Configuration.UI_MODE_TYPE_TELEVISION ||
                context.packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK)
    }

    @JvmStatic
    fun getLocalIpAddress(): String {
        val connectivityManager = Native.context.getSystemService(
            Context.CONNECTIVITY_SERVICE,
        ) as ConnectivityManager
        var bestAddress = ""
        // Starting at Int.MAX_VALUE lets the first eligible address win; if no network qualifies,
        // the empty string is returned.
        var bestScore = Int.MAX_VALUE
        for (network in connectivityManager.allNetworks) {
            val capabilities = connectivityManager.getNetworkCapabilities(network) ?: continue
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) continue
            // Lower score wins: ethernet before Wi-Fi, private addresses before public ones.
            val transportScore = when {
                // Cellular and any other transport fall to the else branch, and their whole
                // network is skipped.
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> 0
                capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> 2
                else -> continue
            }
            val properties = connectivityManager.getLinkProperties(network) ?: continue
            for (address in properties.linkAddresses) {
                val ipv4 = address.address as? Inet4Address ?: continue
                if (ipv4.isLoopbackAddress || ipv4.isLinkLocalAddress ||
                    ipv4.isMulticastAddress
                ) {
                    continue
                }
                // Scores: ethernet private is 0, ethernet public is 1, Wi-Fi private is 2 and
                // Wi-Fi public is 3. An ethernet public address therefore beats a Wi-Fi 192.168
                // address, and the strict less-than keeps the first address on ties.
                val score = transportScore + if (ipv4.isSiteLocalAddress) 0 else 1
                if (score < bestScore) {
                    // A null hostAddress skips this address without touching bestScore.
                    bestAddress = ipv4.hostAddress ?: continue
                    bestScore = score
                }
            }
        }
        return bestAddress
    }

    @JvmStatic
    fun getDnsServers(): List<String> {
        val cm = Native.context.getSystemService(ConnectivityManager::class.java)!!
        // Only the active network is consulted, and the result is empty when there is none, when
        // it has no capabilities or when it is a VPN.
        val network = cm.activeNetwork ?: return emptyList()
        val caps = cm.getNetworkCapabilities(network) ?: return emptyList()
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) return emptyList()

        return cm.getLinkProperties(network)
            ?.dnsServers
            ?.mapNotNull { it.hostAddress }
            ?: emptyList()
    }

    @JvmStatic
    fun installUpdate(path: String): String {
        // Starting the settings screen or the installer needs a live activity; without one, a
        // plain retry message is returned.
        val activity = Native.activity ?: return "Return to the app and try the update again."
        val packageManager = activity.packageManager

        return try {
            // The expected folder is filesDir/<app label>/updates, made canonical so the equality
            // check against the candidate's canonical parent is exact.
            val updateRoot = File(
                activity.filesDir.canonicalFile,
                "${activity.applicationInfo.loadLabel(packageManager)}/updates",
            )
            // Canonicalizing resolves ".." and symlinks, so updates/../x.apk lands outside the
            // folder and fails the check. A file in a subfolder of updates also fails, because its
            // parent must equal the root exactly.
            val candidate = File(path).canonicalFile
            if (candidate.parentFile != updateRoot ||
                candidate.extension != "apk" ||
                !candidate.isFile
            ) {
                return "invalid-apk: The downloaded update file could not be found."
            }

            // The same flags are used for the archive and for the installed package, so getSigners
            // reads the same kind of signer data from both.
            val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageManager.GET_SIGNING_CERTIFICATES
            } else {
                @Suppress("DEPRECATION")
                PackageManager.GET_SIGNATURES
            }
            val info = packageManager.getPackageArchiveInfo(candidate.path, flags)
                ?: return "invalid-apk: Android could not read the downloaded APK."
            if (info.packageName != activity.packageName) {
                return "invalid-apk: The APK belongs to a different app."
            }

            val installed = packageManager.getPackageInfo(activity.packageName, flags)
            val incomingVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                info.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                info.versionCode.toLong()
            }
            val installedVersion = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                installed.longVersionCode
            } else {
                @Suppress("DEPRECATION")
                installed.versionCode.toLong()
            }
            // An equal version is rejected too: an incoming 42 against an installed 42 fails.
            if (incomingVersion <= installedVersion) {
                return "invalid-apk: The APK is not newer than the installed app."
            }

            val incomingSigners = getSigners(info)
            // An empty incoming set is refused outright, because two empty sets would otherwise
            // compare equal and pass.
            if (incomingSigners.isEmpty() || incomingSigners != getSigners(installed)) {
                return "invalid-apk: The APK signer does not match the installed app."
            }

            // No install is attempted here. The caller gets "permission-settings" when the
            // settings screen opened or "permission-manual" when nothing handles that intent, and
            // must call again once the permission is granted.
            if (!packageManager.canRequestPackageInstalls()) {
                val settingsIntent = Intent(
                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                    Uri.fromParts("package", activity.packageName, null),
                )
                return try {
                    activity.startActivity(settingsIntent)
                    "permission-settings"
                } catch (_: ActivityNotFoundException) {
                    "permission-manual"
                }
            }

            // The authority must match a FileProvider that covers the updates folder; otherwise
            // getUriForFile throws, and the outer catch turns that into a message.
            val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.mygo.files", candidate)
            val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
                .setDataAndType(uri, "application/vnd.android.package-archive")
            // MATCH_SYSTEM_ONLY limits matches to system installers, and the explicit component
            // set below keeps the URI from reaching any other handler.
            @Suppress("DEPRECATION")
            val installer = packageManager.queryIntentActivities(
                intent,
                PackageManager.MATCH_DEFAULT_ONLY or PackageManager.MATCH_SYSTEM_ONLY,
            )
                .firstOrNull()?.activityInfo
                ?: return "Android could not find a system package installer."

            intent.component = ComponentName(installer.packageName, installer.name)
            // The read grant lets the installer open the content URI, which it could not read
            // otherwise.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            activity.startActivity(intent)
            "installer-opened"
        } catch (error: Exception) {
            "Android could not open the update: ${error.localizedMessage ?: error.javaClass.simpleName}"
        }
    }

    /**
     * On P and later this reads apkContentsSigners from signingInfo, and earlier it reads
     * signatures; null yields an empty set. Returning a set makes the comparison ignore order and
     * duplicates.
     */
    fun getSigners(info: PackageInfo): Set<Signature> {
        val signatures = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            info.signingInfo?.apkContentsSigners
        } else {
            @Suppress("DEPRECATION")
            info.signatures
        }
        return when {
            signatures == null -> emptySet()
            signatures.size == 1 -> setOf(signatures[0])
            else -> signatures.toSet()
        }
    }
}
