/*
 * Follows whichever activity the current screen starts, launching it with the same intent and from
 * then on watching only that newest screen.
 */
package com.draneria.povavendor

import android.app.Activity
import android.os.Looper
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start (README): with the stub server up and the normal permissions granted, as installing
 * does, it launches the real Splashscreen and lets the app run, printing each screen it reaches.
 * Not one of the tests: run it by name.
 */
class Start : AppTest() {

    @Test
    fun run() {
        var screen: Activity = launch(Splashscreen::class.java)
        println("Reached ${screen.javaClass.simpleName}")
        var quiet = 0
        while (quiet < 100) { // stops once nothing new has opened for 10 s
            // Each round moves the main looper 100 ms on and sleeps 10 ms of real time so other
            // threads can progress; a new screen resets the count.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(10)
            val next = shadowOf(screen).nextStartedActivity
            if (next == null) {
                quiet++
                continue
            }
            quiet = 0
            screen = launch(Class.forName(next.component!!.className) as Class<Activity>, next)
            println("Reached ${screen.javaClass.simpleName}")
        }
    }
}
