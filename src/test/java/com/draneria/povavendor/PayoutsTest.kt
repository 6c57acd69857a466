/*
 * Drives the three payout screens: Earnings shows the totals and starts the request form,
 * PayoutRequest checks the bank fields and an amount between the minimum and revenue passed in,
 * and PayoutReport lists payouts and filters them by a date range. The helpers launch a screen and
 * wait for its data before any assertion reads it. Each test runs after signIn from the @Before
 * hook.
 */
package com.draneria.povavendor

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar

class PayoutsTest : AppTest() {
    /**
     * Order matters: requestForm fills the first five by index from its five values, leaving the
     * amount for send, and everyEmptyFieldIsMarked checks all six.
     */
    private val fields = listOf(R.id.bname, R.id.bacno, R.id.bifsc, R.id.bacnm, R.id.bupi, R.id.bpayout)

    @Before
    fun signedIn() = signIn()

    private fun earnings(): Earnings {
        val screen = launch(Earnings::class.java)
        // Returns only once lay is visible, so the text assertions read loaded values.
        waitFor { screen.findViewById<View>(R.id.lay).visibility == View.VISIBLE }
        return screen
    }

    private fun text(screen: android.app.Activity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    private fun requestForm(): PayoutRequest {
        // These extras set the bounds tested below: 100 is the minimum, and 452.6 is the revenue
        // and the largest allowed amount.
        val intent = Intent(app, PayoutRequest::class.java).putExtra("id", "1").putExtra("revenue", "452.6")
            .putExtra("min_amount", "100")
        val form = launch(PayoutRequest::class.java, intent)
        listOf("State Bank", "123456789", "SBIN0001", "Ravi Kumar", "ravi@upi").forEachIndexed { i, value ->
            form.findViewById<TextInputEditText>(fields[i]).setText(value)
        }
        return form
    }

    private fun send(form: PayoutRequest, amount: String) {
        form.findViewById<TextInputEditText>(R.id.bpayout).setText(amount)
        form.findViewById<View>(R.id.update).performClick()
    }

    private fun report(): PayoutReport {
        val screen = launch(PayoutReport::class.java)
        waitFor { screen.payout.isNotEmpty() }
        return screen
    }

    private fun pickDate(screen: PayoutReport, field: Int, day: Int, month: Int) {
        screen.findViewById<View>(field).performClick()
        // The click opens a DatePickerDialog, taken as the newest dialog; its positive button
        // writes the chosen date into the field.
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Months are Calendar's zero-based constants, so Calendar.NOVEMBER passes 10.
        picker.updateDate(2026, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle() // the picker closes
    }

    @Test
    fun earningsShowTheServersTotalsAndTheRequestButtonOpensTheForm() {
        val screen = earnings()
        assertEquals("₹ 2414", text(screen, R.id.tot_amnt))
        assertEquals("10 %", text(screen, R.id.ad_com))
        assertEquals("₹ 180", text(screen, R.id.del_com))
        assertEquals("₹ 452.6", text(screen, R.id.tot_rev))
        // Balance shows two decimals while tot_rev keeps the revenue as given: 452.6 becomes
        // 452.60.
        assertEquals("₹ 452.60", text(screen, R.id.balance))
        assertEquals(View.GONE, screen.findViewById<View>(R.id.lay1).visibility)

        screen.findViewById<View>(R.id.request).performClick()
        val intent = shadowOf(screen).nextStartedActivity
        assertEquals(listOf("1", "452.6", "100"), listOf("id", "revenue", "min_amount").map { intent.getStringExtra(it) })
        assertEquals("452.6", text(launch(PayoutRequest::class.java, intent), R.id.bpayout))
    }

    @Test
    fun sentRequestShowsInEarningsAndTheReport() {
        val form = requestForm()
        send(form, "100")
        waitFor { form.isFinishing }

        val screen = earnings()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.request).visibility)
        // The next request falls seven days after today, in the same day-month-year pattern the
        // screen prints.
        val next = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 7) }
        assertEquals("You can raise next request on ${SimpleDateFormat("dd-MM-yyyy").format(next.time)}.",
            text(screen, R.id.textView4))
        assertEquals("100", report().payout[0].tot_amt)
    }

    @Test
    fun amountMustLieBetweenMinimumAndRevenue() {
        val form = requestForm()
        // Each is refused with the same toast and the form stays open: 99.99 is below 100, 452.61
        // is above 452.6, and "." is no number.
        for (amount in listOf("99.99", "452.61", ".")) {
            send(form, amount)
            assertEquals("Amount Should be Greater 100 or Equal to 452.6", toast())
        }
        // The exact revenue passes, so the upper bound is inclusive.
        send(form, "452.6")
        waitFor { form.isFinishing }
    }

    @Test
    fun everyEmptyFieldIsMarked() {
        // Only id is passed and send clears the amount, so all six fields are blank when checked.
        val form = launch(PayoutRequest::class.java, Intent().putExtra("id", "1"))
        send(form, "")
        for (field in fields) {
            assertEquals(" Required Field", form.findViewById<TextInputEditText>(field).error)
        }
        assertFalse(form.isFinishing)
    }

    @Test
    fun reportListsAllThenTheChosenRange() {
        val screen = report()
        // Unfiltered, all three payouts show; the range then keeps only the one with id 502.
        assertEquals(3, screen.findViewById<RecyclerView>(R.id.payouts).adapter!!.itemCount)
        pickDate(screen, R.id.fromdt, 15, Calendar.NOVEMBER)
        pickDate(screen, R.id.todt, 30, Calendar.NOVEMBER)
        assertEquals("15-11-2026", text(screen, R.id.fromdt))
        screen.findViewById<View>(R.id.filter).performClick()
        waitFor { screen.payout.isNotEmpty() }
        assertEquals(listOf("502"), screen.payout.map { it.id })
        assertEquals(1, screen.findViewById<RecyclerView>(R.id.payouts).adapter!!.itemCount)
    }

    @Test
    fun filterAfterAFailedFirstLoadShowsTheRange() {
        // The failed first load leaves lay hidden; filtering after the restart must show it again
        // with the results.
        stopServer()
        val screen = launch(PayoutReport::class.java)
        waitFor { screen.findViewById<View>(R.id.lay).visibility == View.GONE }
        startServer()
        pickDate(screen, R.id.fromdt, 15, Calendar.NOVEMBER)
        pickDate(screen, R.id.todt, 30, Calendar.NOVEMBER)
        screen.findViewById<View>(R.id.filter).performClick()
        waitFor { screen.payout.isNotEmpty() }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.lay).visibility)
    }

    @Test
    fun filterWithADateMissingAsksForBoth() {
        val screen = report()
        pickDate(screen, R.id.fromdt, 1, Calendar.DECEMBER)
        screen.findViewById<View>(R.id.filter).performClick()
        assertEquals("Select both From and To Date", toast())
        // A half-chosen range leaves the list as first loaded, still three payouts.
        assertTrue(screen.payout.size == 3)
    }
}
