/*
 * Decides once per process whether URLs point at the fake or the real site, then builds URLs from
 * relative paths. The lazy flag is true when the instrumentation registry class loads or when
 * build fields and kernel properties look like an emulator; a throw while reading them yields
 * false. The single-argument url joins the chosen base with the path after stripping its leading
 * slashes.
 */
package fr.quavivia.kairos.data.site

import android.os.Build
import java.util.Locale

/**
 * Select the test website when running tests. This is a test-mode flag, not the
 * configured app domain.
 */
object Site {
    const val REAL = "https://app-site.example/"
    const val FAKE = "https://kairos.invalid/"

    /** Fake for tests and emulators, real for the app on devices. */
    val test: Boolean by lazy {
        // Checked first so instrumented runs on physical devices also get the fake site, without
        // reading any build fields.
        if (instrumented()) return@lazy true
        try {
            emulator(
                fingerprint = Build.FINGERPRINT.orEmpty(),
                hardware = Build.HARDWARE.orEmpty(),
                product = Build.PRODUCT.orEmpty(),
                model = Build.MODEL.orEmpty(),
                manufacturer = Build.MANUFACTURER.orEmpty(),
                board = Build.BOARD.orEmpty(),
                qemu = systemProperty("ro.kernel.qemu"),
                bootQemu = systemProperty("ro.boot.qemu"),
            )
        } catch (_: Throwable) {
            false
        }
    }

    fun emulator(
        fingerprint: String,
        hardware: String,
        product: String,
        model: String,
        manufacturer: String,
        board: String = "",
        qemu: String = "",
        bootQemu: String = "",
    ): Boolean {
        // Either kernel property set to 1 decides at once; unreadable properties arrive as empty
        // strings and fall through.
        if (qemu.trim() == "1" || bootQemu.trim() == "1") return true

        // Root locale keeps matching independent of the device language.
        val board = board.lowercase(Locale.ROOT)
        if ("goldfish" in board || "ranchu" in board) return true

        val fingerprint = fingerprint.lowercase(Locale.ROOT)
        val hardware = hardware.lowercase(Locale.ROOT)
        val product = product.lowercase(Locale.ROOT)
        val model = model.lowercase(Locale.ROOT)

        // Any single match counts; for example a model of sdk_gphone64 returns true through its
        // prefix even when the other fields look like a device's.
        return fingerprint.startsWith("generic") ||
            "emulator" in fingerprint ||
            "/sdk_" in fingerprint ||
            hardware == "goldfish" ||
            hardware == "ranchu" ||
            "vbox" in hardware ||
            product.startsWith("sdk") ||
            "emulator" in product ||
            "simulator" in product ||
            "android sdk built for" in model ||
            model.startsWith("sdk_gphone") ||
            "emulator" in model ||
            manufacturer.equals("Genymotion", ignoreCase = true)
    }

    /** UI tests need deterministic app data. */
    private fun instrumented(): Boolean = try {
        // Only the class's presence is tested; a failure of any kind means not instrumented.
        Class.forName("androidx.test.platform.app.InstrumentationRegistry")
        true
    } catch (_: Throwable) {
        false
    }

    /**
     * Reflection on the hidden property API; a missing class or method, or a non-string result,
     * becomes an empty string.
     */
    private fun systemProperty(name: String): String = try {
        Class.forName("android.os.SystemProperties")
            .getMethod("get", String::class.java)
            .invoke(null, name) as? String
    } catch (_: Throwable) {
        null
    }.orEmpty()

    /** Path -> deployed URL under [test] mode. */
    fun url(path: String, test: Boolean): String =
        (if (test) FAKE else REAL) + path.trimStart('/')

    /** Path -> this build's deployed URL: fake under instrumented tests and on emulators, real otherwise. */
    fun url(path: String): String = url(path, test)
}
