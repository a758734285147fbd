package com.elbelix.themechange.changer.util

import android.annotation.SuppressLint
import android.os.Build

/**
 * Device checks: the phone's brand and the maker's Android variant (ROM).
 */
object CommonUtil {
    /** The system property each ROM sets to its version; no other ROM is known. */
    private val romProperties = mapOf(
        "MIUI" to "ro.miui.ui.version.name",
        "EMUI" to "ro.build.version.emui",
        "OPPO" to "ro.build.version.opporom",
        "VIVO" to "ro.vivo.os.version"
    )

    /**
     * Either value may match, case ignored: "xiaomi" matches a BRAND of "Xiaomi".
     */
    fun hasBrand(brand: String): Boolean =
        Build.BRAND.equals(brand, ignoreCase = true) || Build.MANUFACTURER.equals(brand, ignoreCase = true)

    fun isRom(rom: String): Boolean {
        // The name is upper-cased before lookup; a ROM not in the map is always false.
        val property = romProperties[rom.uppercase()] ?: return false
        return !systemProperty(property).isNullOrEmpty()
    }

    @SuppressLint("PrivateApi")
    private fun systemProperty(name: String): String? = runCatching {
        Class.forName("android.os.SystemProperties").getMethod("get", String::class.java).invoke(null, name) as String?
    }.getOrNull()
}
