/*
 * Shared test helpers: a rule that runs the stub server for each test and points the
 * taltavan.server property at it, flag setting, a wait that drives the main looper, and the latest
 * toast.
 */
package app.taltavan

import android.app.Application
import android.os.Looper
import app.taltavan.common.utils.sharedpref.SharedPref
import app.taltavan.stubserver.StubServer
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The stub server in-process on a free port, with the app's server setting pointed at it. */
class StubServerRule : ExternalResource() {
    lateinit var server: StubServer

    override fun before() {
        server = StubServer().start()
        System.setProperty("taltavan.server", server.url)
    }

    override fun after() {
        server.stop()
        // Cleared so the next test starts without a server setting.
        System.clearProperty("taltavan.server")
    }
}

val app: Application get() = RuntimeEnvironment.getApplication()

/**
 * Sets each named flag to true; flags not named stay unset.
 */
fun flags(vararg keys: String) = keys.forEach { SharedPref.setBoolean(app, it, true) }

/** Runs the main looper (and its clock, by [stepMs] a turn) until [condition] holds, for at most 10 s of real time. */
fun waitUntil(stepMs: Long = 0, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(stepMs))
        // The sleep lets the stub server and push threads work between turns; with stepMs 0, only
        // tasks already due run.
        Thread.sleep(10)
    }
}

/**
 * Null when no toast has been shown since the last reset.
 */
fun lastToast(): String? = ShadowToast.getTextOfLatestToast()
