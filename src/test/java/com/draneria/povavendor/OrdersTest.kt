/*
 * Checks the order screens against the seeded server. It covers the five status tabs and their
 * paged, polled lists, and the retry after going offline. It also covers the detail screen's
 * status choices and update, the badges on list rows, and when reaching the bottom of a list loads
 * another page. ids asks the server directly which orders hold a status. detail opens
 * OrderDetailActivity from a hand-built intent instead of from a row.
 */
package com.draneria.povavendor

import android.content.Intent
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.GridView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draneria.povavendor.Adapters.OrderListAdapter
import com.draneria.povavendor.DataClass.OrderDetail
import com.draneria.povavendor.retrofit.ApproveUtils
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class OrdersTest : AppTest() {

    @Before
    fun signedIn() = signIn()

    private fun orders(): OrderActivity {
        val screen = launch(OrderActivity::class.java)
        // The pager adapter holds one fragment per status once the statuses have loaded.
        waitFor { screen.adapter.count == 5 }
        return screen
    }

    private fun tab(screen: OrderActivity, position: Int): OrderFragment {
        val fragment = screen.adapter.getItem(position) as OrderFragment
        // Each tab's fragment loads its own orders asynchronously.
        waitFor { fragment.Oders.isNotEmpty() }
        return fragment
    }

    /**
     * A synchronous call straight to the server, used to check which list an updated order ended
     * up in.
     */
    private fun ids(status: String) =
        ApproveUtils.get.Orders("1", "1", status, "0").execute().body()!!.response!!.map { it.id }

    private fun detail(status: String): OrderDetailActivity {
        // details is an empty JSON array, so no items are passed in.
        val intent = Intent(app, OrderDetailActivity::class.java).putExtra("id", "1009")
            .putExtra("deliver_sts", status).putExtra("dateandtime", "1796936000").putExtra("details", "[]")
        val screen = launch(OrderDetailActivity::class.java, intent)
        // Idles once only; callers still wait for the statuses, which come from the network.
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    @Test
    fun tabPerStatusListsItsOrdersAndPendingPolls() {
        val screen = orders()
        val tabs = screen.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Pending", "Processing", "Packed", "Delivered", "Declined"),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.customView!!.findViewById<TextView>(R.id.textView).text })
        val pending = tab(screen, 0)
        // Pending lists the newest order first.
        assertEquals(listOf("1015", "1014", "1013"), pending.Oders.map { it.id })
        assertEquals("Ghee 200 ml x 1", pending.Oders[0].items)

        // Moves order 1015 out of Pending without going through the screen; idling ten seconds of
        // looper time fires the tab's poll, which drops the order.
        ApproveUtils.get.Order_update("1", "1", "1015", "2").execute()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        waitFor { pending.Oders.size == 2 }

        // Even with start set to 1, the next poll leaves the list as the two remaining orders.
        pending.start = 1
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // fetch stays true while a request is out.
        waitFor { !pending.fetch }
        assertEquals(listOf("1014", "1013"), pending.Oders.map { it.id })
    }

    @Test
    fun retryAfterAnOfflineResumeKeepsOneTabPerStatus() {
        val controller = Robolectric.buildActivity(OrderActivity::class.java).setup()
        val screen = controller.get()
        waitFor { screen.adapter.count == 5 }
        // Pause, go offline, then resume: onResume sees no network and shows the connection panel.
        controller.pause()
        network(screen, NetworkInfo.State.DISCONNECTED)
        controller.resume()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.connection).visibility)
        network(screen, NetworkInfo.State.CONNECTED)
        // The retry must rebuild the tabs rather than add a second set; five tabs afterwards shows
        // it did.
        screen.findViewById<View>(R.id.conbtn).performClick()
        waitFor { !screen.pDialog.isShowing }
        assertEquals(5, screen.findViewById<TabLayout>(R.id.tabs).tabCount)
    }

    @Test
    fun detailOffersLaterStatusesAndUpdateMovesTheOrder() {
        val screen = orders()
        val list = tab(screen, 0).view!!.findViewById<RecyclerView>(R.id.recyclerview)
        // measure(0, 0) gives an UNSPECIFIED spec both ways, so the list sizes itself to its
        // content before the fixed layout.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The detail screen is launched from the exact intent that the row click started.
        val detail = launch(OrderDetailActivity::class.java, shadowOf(screen).nextStartedActivity)
        waitFor { detail.statuslist.size == 4 }
        // From Pending, the screen offers the current status, the later ones and Declined, but not
        // Delivered.
        assertEquals(listOf("Pending", "Processing", "Packed", "Declined"), detail.statuslist.map { it.name })
        assertEquals("Ghee 200 ml x 1 = 160", detail.findViewById<GridView>(R.id.items).adapter.getItem(0))
        assertEquals("₹ 190", detail.findViewById<TextView>(R.id.total_amnt).text)

        // Choosing an entry updates the order at once and closes the screen; index 2 is Packed.
        detail.findViewById<Spinner>(R.id.status_spin).setSelection(2)
        waitFor { detail.isFinishing }
        // The moved order 1015 now heads the server's list for status "3".
        assertEquals(listOf("1015", "1010", "1009"), ids("3"))
    }

    @Test
    fun laterStatusesOfferNoStepBackAndFinalOnesNone() {
        val packed = detail("Packed")
        waitFor { packed.statuslist.isNotEmpty() }
        // From Packed, only Packed itself is offered, and updating to the current status is
        // refused with a toast.
        assertEquals(listOf("Packed"), packed.statuslist.map { it.name })
        packed.findViewById<View>(R.id.update).performClick()
        assertEquals("Select Status then Update", toast())
        assertFalse(packed.isFinishing)

        for (status in listOf("Delivered", "Declined")) {
            val final = detail(status)
            // Delivered and Declined hide the spinner completely, and update still refuses.
            assertEquals(View.GONE, final.findViewById<Spinner>(R.id.status_spin).visibility)
            final.findViewById<View>(R.id.update).performClick()
            assertEquals("Select Status then Update", toast())
        }
    }

    @Test
    fun eachRowShowsItsOneStatusBadgeAndAssigneeOnlyWhenAssigned() {
        // One object serves as both listeners, since the adapter takes each one separately and
        // this test needs neither to do anything.
        val listener = object : OrderListAdapter.OnItemClickListener, OrderListAdapter.OnBottomReachedListener {
            override fun OnItemClick(view: View?, position: Int, viewType: Int) {}
            override fun onBottomReached(position: Int) {}
        }
        val badges = mapOf("Pending" to R.id.pending, "Processing" to R.id.received, "Packed" to R.id.packed,
            "Delivered" to R.id.deliverd, "Declined" to R.id.decline)
        // One row per status; only the Packed row has an assignee, and the others get an empty
        // name.
        val rows = ArrayList(badges.keys.map { status ->
            OrderDetail().apply { deliver_sts = status; order_details = listOf(); assigned_name = if (status == "Packed") "Suresh" else "" }
        })
        val adapter = OrderListAdapter(app, rows, listener, listener)
        val parent = LinearLayout(app)
        rows.forEachIndexed { position, order ->
            val holder = adapter.onCreateViewHolder(parent, 0)
            // Each row is created and bound by hand without a RecyclerView, so its views can be
            // checked directly.
            adapter.onBindViewHolder(holder, position)
            // Exactly one badge is visible, the one mapped to the row's status; the status string
            // serves as the failure message.
            assertEquals(order.deliver_sts, badges.values.filter { holder.itemView.findViewById<View>(it).visibility == View.VISIBLE },
                listOf(badges[order.deliver_sts]))
            // An empty assignee name hides the assignment line.
            assertEquals(if (order.deliver_sts == "Packed") View.VISIBLE else View.GONE,
                holder.itemView.findViewById<View>(R.id.assign_lay).visibility)
        }
    }

    @Test
    fun bottomReachedFetchesTheNextPageOnlyPastFourteenRows() {
        val processing = orders().adapter.getItem(1) as OrderFragment
        waitFor { processing.isAdded && !processing.fetch }
        // With 14 rows, reaching row 13 fetches nothing: start stays 0 and fetch stays false.
        processing.Oders = ArrayList(List(14) { OrderDetail() })
        processing.onBottomReached(13)
        assertEquals(0, processing.start)
        assertFalse(processing.fetch)
        // At 15 rows, reaching row 14 sets start to 15, the list size, and begins a fetch.
        processing.Oders = ArrayList(List(15) { OrderDetail() })
        processing.onBottomReached(14)
        assertEquals(15, processing.start)
        assertTrue(processing.fetch)
        waitFor { !processing.fetch }
        // At 30 rows the next offset is 30, so start tracks the number of rows already held.
        processing.Oders = ArrayList(List(30) { OrderDetail() })
        processing.onBottomReached(29)
        assertEquals(30, processing.start)
    }
}
