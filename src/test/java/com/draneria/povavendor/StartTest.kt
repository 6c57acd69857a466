/*
 * Checks where Splashscreen leads: to SigninActivity or Dashboard after two seconds on the main
 * looper's clock, depending on the stored login, and nowhere while a network permission is denied.
 */
package com.draneria.povavendor

import android.app.NotificationManager
import android.os.Looper
import com.draneria.povavendor.Common.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class StartTest : AppTest() {

    @Test
    fun loggedOutGoesToSigninAfterTwoSeconds() {
        val splash = launch(Splashscreen::class.java)
        val channel = app.getSystemService(NotificationManager::class.java).getNotificationChannel("default_channel_id")
        // The channel names its sound by number: that number must be the raw sound's.
        assertEquals("com.draneria.povavendor:raw/notification_sound",
            app.resources.getResourceName(channel.sound.lastPathSegment!!.toInt()))

        // 1900 ms and then 100 more pin the delay to two seconds: nothing has started just before,
        // and SigninActivity has started right at it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900))
        assertEquals(null, nextStarted(splash))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(SigninActivity::class.java.name, nextStarted(splash))
        assertTrue(splash.isFinishing)
    }

    @Test
    fun loggedInGoesToDashboard() {
        // Set before launch so the splash screen reads the logged-in state.
        Utils(app).setLogin(true)
        val splash = launch(Splashscreen::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(Dashboard::class.java.name, nextStarted(splash))
    }

    @Test
    fun withoutNetworkPermissionsItAsksForThemAndStays() {
        // With network state denied, the splash requests permissions and starts nothing even after
        // the full two seconds.
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_NETWORK_STATE)
        val splash = launch(Splashscreen::class.java)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNotNull(shadowOf(splash).lastRequestedPermission)
        assertEquals(null, nextStarted(splash))
    }
}
