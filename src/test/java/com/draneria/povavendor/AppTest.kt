/*
 * Base for the screen tests. Before each test it starts the node server script on the stub.port
 * port and grants the install-time permissions. After each test it stops the process, so every
 * test begins on the seeded data. Helpers sign in the seeded vendor, launch activities, drive the
 * main looper until a condition holds, switch the network state, and read toasts and started
 * activities.
 */
package com.draneria.povavendor

import android.Manifest
import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import com.draneria.povavendor.Common.Utils
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.OutputStream
import kotlin.concurrent.thread

/**
 * Each test runs the app against a fresh shop-server stand-in from stubs/ (its seeded state), on
 * the port that surefire points the app at, with the permissions that installing grants.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private lateinit var server: Process
    val app: android.app.Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = ProcessBuilder("node", "stubs/shop-server.js", System.getProperty("stub.port"))
            .redirectErrorStream(true).start()
        // Blocks until the server prints its first line, so the first call does not race the
        // server's start-up.
        server.inputStream.bufferedReader().readLine()
        // Drains the rest of the output on a daemon thread, so a full pipe never stalls the
        // server.
        thread(isDaemon = true) { server.inputStream.copyTo(OutputStream.nullOutputStream()) }
        // The manifest's normal permissions, which installing grants; location is asked for at run time.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_NOTIFICATION_POLICY)
    }

    @After
    fun stopServer() {
        // Waiting for the process to end frees the port before the next test starts another server
        // on it.
        server.destroy()
        server.waitFor()
    }

    /** The seeded vendor, as OtpActivity stores it. */
    fun signIn() {
        Utils(app).setVendor("1", "Departmental Store", "Ravi Kumar", "9876543210", "ravi@shop.example", "grocery", 1)
        Utils(app).setLogin(true)
    }

    /** Runs the main looper until done holds: the server's answers come in from OkHttp's threads. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            // Replies are posted to the main looper, so idling it delivers any that have arrived;
            // the 10 ms sleep lets the network threads run between checks.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    fun <T : Activity> launch(type: Class<T>, intent: android.content.Intent? = null): T {
        // setup runs create, start and resume, so the screen's first fetch is already under way
        // when this returns.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Sets every network that the screen's ConnectivityManager lists to state. */
    fun network(screen: Activity, state: NetworkInfo.State) {
        for (network in screen.getSystemService(ConnectivityManager::class.java).allNetworkInfo) {
            shadowOf(network).setConnectionStatus(state)
        }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun nextStarted(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className
}
