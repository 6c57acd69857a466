/*
 * Checks Dashboard against the seeded server: the product list and its on/off switch, the timing
 * dialog and its 12-hour display, search and filter, deletion, the navigation buttons, the offline
 * path and the permission request. Each test signs in first and waits for the list to load.
 * Calling dashboard() again later opens a fresh screen that reloads from the server, which
 * confirms that a change was stored there.
 */
package com.draneria.povavendor

import android.Manifest
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class DashboardTest : AppTest() {

    @Before
    fun signedIn() = signIn()

    private fun dashboard(): Dashboard {
        val dash = launch(Dashboard::class.java)
        // Products arrive asynchronously, so the helper waits; any non-empty list counts as
        // loaded.
        waitFor { dash.productList.isNotEmpty() }
        return dash
    }

    private fun row(dash: Dashboard, position: Int): View {
        val list = dash.findViewById<RecyclerView>(R.id.products)
        // Measures and lays out the list by hand at 1080 by 8000, so the rows up to the asked
        // position have view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 8000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun names(dash: Dashboard) = dash.adapter.productListFiltered!!.map { it.pname }

    /** Opens the time picker from field, picks hour:minute and returns what the field shows. */
    private fun pick(field: TextView, hour: Int, minute: Int): String {
        field.performClick()
        // Clicking the field opens a TimePickerDialog, taken as the latest dialog shown.
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        // Pressing the positive button hands the picked time to the screen's listener, which
        // writes it into the field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        return field.text.toString()
    }

    @Test
    fun listsProductsAndSwitchFollowsTheServer() {
        val dash = dashboard()
        assertEquals(12, dash.adapter.itemCount)
        val riceFlour = row(dash, 2)
        assertEquals("Rice Flour", riceFlour.findViewById<TextView>(R.id.name_product).text)
        assertEquals("From - 09:00 AM", riceFlour.findViewById<TextView>(R.id.from_time).text)
        assertFalse(riceFlour.findViewById<SwitchCompat>(R.id.switch_but).isChecked)

        riceFlour.findViewById<SwitchCompat>(R.id.switch_but).performClick()
        // The switch sends the change, and productList follows only once the server answers; Rice
        // Flour is row 2 and starts switched off.
        waitFor { dash.productList[2].status == "1" }
        assertTrue(row(dash, 2).findViewById<SwitchCompat>(R.id.switch_but).isChecked)
        assertEquals("1", dashboard().productList[2].status)

        // With no status at all, a click on the switch sends nothing and the status stays null.
        dash.productList[3].status = null
        dash.adapter.notifyDataSetChanged()
        row(dash, 3).findViewById<SwitchCompat>(R.id.switch_but).performClick()
        assertNull(dash.productList[3].status)
    }

    @Test
    fun timingDialogSavesThePickedHours() {
        val dash = dashboard()
        row(dash, 0).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        pick(dialog.findViewById(R.id.from_time), 7, 30)
        pick(dialog.findViewById(R.id.to_time), 22, 15)
        dialog.findViewById<View>(R.id.save).performClick()
        waitFor { !dialog.isShowing }
        assertEquals("To - 10:15 PM", row(dash, 0).findViewById<TextView>(R.id.to_time).text)
        assertEquals("07:30 AM", dashboard().productList[0].from_time)
    }

    @Test
    fun pickedTimesShowInTwelveHourForm() {
        val dash = dashboard()
        row(dash, 0).performClick()
        val from = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.from_time)
        // Traces the 12-hour rule: hour 0 shows as 12 AM, 12 as 12 PM and 15 as 03 PM, with hours
        // and minutes padded to two digits.
        assertEquals("12:00 AM", pick(from, 0, 0))
        assertEquals("12:00 PM", pick(from, 12, 0))
        assertEquals("03:45 PM", pick(from, 15, 45))
        assertEquals("11:05 PM", pick(from, 23, 5))
        assertEquals("10:09 AM", pick(from, 10, 9))
    }

    @Test
    fun searchMatchesNamesAndTheFilterAlsoPids() {
        val dash = dashboard()
        val search = dash.findViewById<EditText>(R.id.search)
        search.setText("ric")
        // Matching ignores case and finds the text anywhere in the name: "ric" also catches
        // Turmeric Powder.
        assertEquals(listOf("Basmati Rice", "Brown Rice", "Rice Flour", "Turmeric Powder"), names(dash))
        search.setText("")
        assertEquals(12, names(dash).size)

        // The adapter's Filter publishes its result later, hence waitFor. It matches differently
        // from the search box: "RICE" leaves out Turmeric Powder, and "110" finds Salt through its
        // pid.
        dash.adapter.filter.filter("RICE")
        waitFor { dash.adapter.itemCount == 3 }
        assertEquals(listOf("Basmati Rice", "Brown Rice", "Rice Flour"), names(dash))
        dash.adapter.filter.filter("110")
        waitFor { dash.adapter.itemCount == 1 }
        assertEquals(listOf("Salt"), names(dash))
    }

    @Test
    fun deleteIconDeletesOnTheServer() {
        val dash = dashboard()
        // Row 0, Basmati Rice: its delete icon reaches Dashboard.onClick through the adapter.
        row(dash, 0).findViewById<View>(R.id.delete).performClick()
        waitFor { dash.productList.size == 11 }
        assertEquals(11, dash.searchList.size)
        assertFalse(names(dash).contains("Basmati Rice"))
        assertEquals(11, dashboard().productList.size)
    }

    @Test
    fun opensOrdersEarningsAndPayouts() {
        val dash = dashboard()
        // Each button only starts its screen; nextStarted reads the intent that Robolectric
        // recorded.
        for ((button, screen) in listOf(R.id.orders to OrderActivity::class, R.id.earnings to Earnings::class,
                R.id.payouts to PayoutReport::class)) {
            dash.findViewById<View>(button).performClick()
            assertEquals(screen.java.name, nextStarted(dash))
        }
    }

    @Test
    fun offlineItSaysSoAndFetchesNothing() {
        // Built but not yet set up, so the network can be taken down before onCreate checks it.
        val controller = Robolectric.buildActivity(Dashboard::class.java)
        val dash = controller.get()
        network(dash, NetworkInfo.State.DISCONNECTED)
        controller.setup()
        // Gives a stray request time to arrive before idling, so an empty list shows that none was
        // sent.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Check Your Network Connection", toast())
        assertTrue(dash.productList.isEmpty())
    }

    @Test
    fun asksForItsFivePermissionsOnlyWhileOneIsMissing() {
        // Location is not among the permissions AppTest grants, so onCreate requests all five
        // together.
        val asked = shadowOf(dashboard()).lastRequestedPermission
        assertEquals(5, asked.requestedPermissions.size)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // Once both location permissions are granted, a new dashboard requests nothing.
        assertNull(shadowOf(dashboard()).lastRequestedPermission)
    }
}
