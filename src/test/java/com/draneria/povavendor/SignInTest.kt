/*
 * Checks phone sign-in: SigninActivity passes the mobile on to OtpActivity, which asks
 * PhoneAuthProvider for a code, and the tests read that code back from the log line the provider
 * writes under the tag SMS. Outcomes are checked through the next started screen, toasts, field
 * errors and what Utils stored.
 */
package com.draneria.povavendor

import android.os.Looper
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import com.draneria.povavendor.Common.Utils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

class SignInTest : AppTest() {

    private fun otpScreen(mobile: String): OtpActivity {
        val signin = launch(SigninActivity::class.java)
        signin.findViewById<EditText>(R.id.mobile).setText(mobile)
        signin.findViewById<Button>(R.id.signin).performClick()
        val intent = shadowOf(signin).nextStartedActivity
        assertEquals("signin", intent.getStringExtra("type"))
        val otp = launch(OtpActivity::class.java, intent)
        // Runs the posted onCodeSent, so the screen holds a verification id before any code is
        // submitted.
        shadowOf(Looper.getMainLooper()).idle()
        return otp
    }

    private fun sentCode(): String =
        Regex("(\\d{6}) is your").find(ShadowLog.getLogsForTag("SMS").last().msg)!!.groupValues[1]

    @Test
    fun typedCodeSignsInStoresTheVendorAndOpensDashboard() {
        val otp = otpScreen("9876543210")
        otp.findViewById<EditText>(R.id.enotp).setText(sentCode())
        otp.findViewById<Button>(R.id.submit).performClick()
        waitFor { otp.isFinishing }
        assertEquals(Dashboard::class.java.name, nextStarted(otp))
        // A successful sign-in leaves Utils marked logged in, with user id 1 and the vendor name.
        assertTrue(Utils(app).login())
        assertEquals("1", Utils(app).userid())
        assertEquals("Departmental Store", Utils(app).getvendor_nm())
    }

    @Test
    fun emptyOrWrongCodeStaysOnOtp() {
        val otp = otpScreen("9876543210")
        val enotp = otp.findViewById<EditText>(R.id.enotp)
        otp.findViewById<Button>(R.id.submit).performClick()
        assertEquals("Enter Otp", enotp.error)

        // Picks a code sure to differ from the sent one, whatever that is.
        enotp.setText(if (sentCode() == "000000") "111111" else "000000")
        otp.findViewById<Button>(R.id.submit).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Idle, a short real sleep, then idle again, so a result posted meanwhile is handled
        // before the checks.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(otp.isFinishing)
        assertFalse(Utils(app).login())
    }

    @Test
    fun codeReadFromTheSmsForAnUnknownMobileShowsTheServersMessage() {
        val otp = otpScreen("9000000009")
        // Three seconds on fires the provider's delayed onVerificationCompleted, which fills in
        // the code as if read from the SMS; the sign-in is then turned down for this unregistered
        // number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitFor { toast() == "Mobile number is not registered" }
        assertEquals(sentCode(), otp.findViewById<EditText>(R.id.enotp).text.toString())
        assertFalse(otp.isFinishing)
    }

    @Test
    fun codeTypedAfterAFailedSendAsksToTryAgain() {
        val otp = otpScreen("12345")
        // "12345" is sent as +9112345, only seven digits, so the provider fails it; a code typed
        // afterwards has nothing to be checked against.
        assertEquals("The phone number +9112345 is not valid", toast())
        otp.findViewById<EditText>(R.id.enotp).setText("123456")
        otp.findViewById<Button>(R.id.submit).performClick()
        assertEquals("Please try again later!", toast())
        assertFalse(otp.isFinishing)
    }

    @Test
    fun emptyMobileOpensNothing() {
        val signin = launch(SigninActivity::class.java)
        signin.findViewById<Button>(R.id.signin).performClick()
        assertEquals("Enter Mobile Number", signin.findViewById<EditText>(R.id.mobile).error)
        assertNull(nextStarted(signin))
    }

    @Test
    fun registerLinkLoadsThePortal() {
        val signin = launch(SigninActivity::class.java)
        signin.findViewById<android.view.View>(R.id.register).performClick()
        val intent = shadowOf(signin).nextStartedActivity
        assertEquals(WebViewRegister::class.java.name, intent.component!!.className)
        val page = launch(WebViewRegister::class.java, intent)
        assertEquals("https://shop-portal.example/vendor/", shadowOf(page.findViewById<WebView>(R.id.browser)).lastLoadedUrl)
    }
}
