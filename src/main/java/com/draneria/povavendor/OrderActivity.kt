/*
 * Builds a screen of order tabs, one per order status that the server returns. On every resume
 * with a network connection, and on the retry button, it sets a fresh empty FragmentsAdapter on
 * the ViewPager, links the TabLayout to it and calls getOrders. getOrders enqueues the status
 * request and adds one OrderFragment page per returned status. The tab and page listeners keep the
 * selected tab and the visible page in step, and both call highLightCurrentTab to redraw the tab
 * views. A loading dialog covers the request only while start is 0.
 */
package com.draneria.povavendor

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.draneria.booking.DataClass.SpinnerPojo
import com.draneria.povavendor.Adapters.OrderListAdapter
import com.draneria.povavendor.Common.Appconstands
import com.draneria.povavendor.Common.DBController
import com.draneria.povavendor.Common.Utils
import com.draneria.povavendor.DataClass.OrderDetail
import com.draneria.povavendor.retrofit.ApproveUtils
import com.draneria.povavendor.retrofit.Resp
import com.google.android.material.tabs.TabLayout

import kotlinx.android.synthetic.main.activity_order.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OrderActivity : AppCompatActivity() {

    val tag = "Orders"
    val activity = this@OrderActivity
    lateinit var db: DBController
    lateinit var pDialog: Dialog
    lateinit var adp: OrderListAdapter
    var Oders: ArrayList<OrderDetail> = ArrayList()
    /**
     * The loading dialog in getOrders is shown and dismissed only while this is 0.
     */
    var start: Int = 0
    lateinit var adapter: FragmentsAdapter
    lateinit var utils: Utils


    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        Appconstands.changeStatusBarColor(this, R.color.statusbar)
        setContentView(R.layout.activity_order)
        setSupportActionBar(toolbar)

        // Not null here, because setSupportActionBar has just installed the toolbar as the action
        // bar.
        val actionBar = supportActionBar!!
        actionBar.setDisplayShowHomeEnabled(true)
        actionBar.setDisplayHomeAsUpEnabled(true)
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_ios_24px)
        actionBar.title = "My Orders"

        utils = Utils(activity)
        db = DBController(activity)
        pDialog = Dialog(activity)


        var ord = OrderDetail()
        ord.setName("Departmental Store")
        ord.setLoc("Anna Nagar")
        ord.setPrice("180")
        ord.setItems("Thuvaram Paruppu 500 gms x 1, Coconut Oil 500 ml x 1")
        ord.setDateandtime("Oct 04, 12.45 PM")

        var ord2 = OrderDetail()
        ord2.setName("Departmental Store")
        ord2.setLoc("Anna Nagar")
        ord2.setPrice("180")
        ord2.setItems("Thuvaram Paruppu 500 gms x 1, Coconut Oil 500 ml x 1")
        ord2.setDateandtime("Oct 04, 12.45 PM")


        // This adapter has no pages yet. onResume runs right after onCreate and replaces it, so
        // the tabs come from getOrders.
        adapter = FragmentsAdapter(supportFragmentManager, activity)

        viewpager.adapter = adapter
        tabs.setupWithViewPager(viewpager)

        // Retry: rebuilds the tabs as onResume does, only when the network check passes.
        // Otherwise the connection view stays visible.
        conbtn.setOnClickListener {
            if (Appconstands.net_status((activity))) {
                connection.visibility = View.GONE
                adapter = FragmentsAdapter(supportFragmentManager, activity)
                viewpager.adapter = adapter
                tabs.setupWithViewPager(viewpager)
                getOrders()
            } else {
                connection.visibility = View.VISIBLE
            }

        }

        //Highlight current tab
        // The adapter has no pages yet, so getTabAt(0) returns null and the !! throws; the catch
        // lets onCreate go on.
        try {
            highLightCurrentTab(0)
        } catch (e: Exception) {
        }

        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // Moving the pager fires onPageSelected, which selects this same tab again. A
                // TabLayout re-selection goes to onTabReselected, which is empty, so the two
                // listeners do not loop.
                viewpager.setCurrentItem(tab.getPosition(), true)
                highLightCurrentTab(tab.getPosition())


                when (tab.getPosition()) {
                    0 -> {


                    }
                    1 -> {


                    }
                    2 -> {


                    }
                }
            }

        })


        viewpager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {

                val tab = tabs.getTabAt(position)
                // Keeps the tab strip in step when the user swipes pages instead of tapping tabs.
                tab!!.select()
                highLightCurrentTab(position)

            }


        })
    }


    override fun onResume() {

        super.onResume()

        if (Appconstands.net_status((activity))) {
            connection.visibility = View.GONE
            // Each load begins from a fresh empty adapter, because getOrders appends one page per
            // status. Reusing the old adapter would repeat every tab after each resume.
            adapter = FragmentsAdapter(supportFragmentManager, activity)
            viewpager.adapter = adapter
            tabs.setupWithViewPager(viewpager)
            getOrders()
        } else {
            connection.visibility = View.VISIBLE

        }

    }


    /**
     * Returns true without inflating any menu, so the toolbar shows no extra items.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // The up arrow set in onCreate acts as the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

    fun getOrders() {
        // Only loads started while start is 0 show a loader, and the same check guards each
        // dismiss below.
        if (start == 0) {
            // A loader left by an earlier call is closed; the dismiss below closes the newest one.
            pDialog.dismiss()
            pDialog = Dialog(activity)
            Appconstands.loading_show(activity, pDialog).show()
        }
        // Retrofit runs this callback on the main thread, so it can change the adapter and show
        // toasts directly.
        ApproveUtils.get.Order_status().enqueue(object : Callback<Resp> {
            override fun onResponse(call: Call<Resp>, response: Response<Resp>) {
                Appconstands.forlog("$tag responce", response.toString())
                if (response.isSuccessful) {

                    val resp = response.body()!!
                    Appconstands.forprint(resp)
                    // Pages are added only when status equals "Success" exactly. Any other status
                    // shows the server's message and adds nothing.
                    if (resp.status == "Success") {
                        for (i in 0 until resp.response!!.size) {

                            val statusItem =
                                    SpinnerPojo()
                            // A null or empty id or status becomes "". Such a page is still added,
                            // with a blank tab label.
                            val Id = if (resp.response!![i].id.isNullOrEmpty()) "" else resp.response!![i].id.toString()
                            val Name = if (resp.response!![i].status.isNullOrEmpty()) "" else resp.response!![i].status.toString()

                            statusItem.id = Id
                            statusItem.name = Name

                            // Each page starts with an empty order list and gets only its status
                            // name and id.
                            val fragment = OrderFragment(Name, Id, ArrayList<OrderDetail>())
                            adapter.addFragment(fragment, Name, Id)
                            // setupWithViewPager watches the adapter, so each notify rebuilds the
                            // tabs. After three statuses, the strip shows three tabs.
                            adapter.notifyDataSetChanged()

                        }
                    } else {
                        Toast.makeText(activity, resp.message, Toast.LENGTH_LONG).show()
                    }
                } else {

                    Toast.makeText(activity, response.toString(), Toast.LENGTH_LONG).show()
                }

                if (start == 0) {
                    pDialog.dismiss()
                }

            }

            override fun onFailure(call: Call<Resp>, t: Throwable) {

                Appconstands.forlog(tag + " Fail response", t.toString())
                // A case-sensitive match on the throwable's text. Only a lowercase "time" gives
                // the short message, and every other failure shows the full error text.
                if (t.toString().contains("time")) {
                    Toast.makeText(activity, "Poor network connection", Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(activity, t.toString(), Toast.LENGTH_LONG).show()
                }
                adps()

                if (start == 0) {
                    pDialog.dismiss()
                }
            }
        })
    }

    /**
     * Inflates a plain view for every tab, then swaps in a selected view for the tab at position.
     * With 3 tabs and position 1, it inflates four views and only tab 1 is highlighted. A position
     * with no tab throws at the !!.
     */
    fun highLightCurrentTab(position: Int) {
        for (i in 0 until tabs!!.getTabCount()) {
            val tab = tabs!!.getTabAt(i)
            // Clearing the custom view first detaches the view left by the previous call before
            // the new one is set.
            tab!!.setCustomView(null)
            tab.customView = adapter.getTabView(i)
        }
        val tab = tabs!!.getTabAt(position)
        tab!!.customView = null
        tab.customView = adapter.getSelectedTabView(position)
    }

    fun adps() {

    }

    /**
     * Holds three parallel lists, kept the same length by addFragment, so index i gives page i's
     * fragment, title and id.
     */
    class FragmentsAdapter(fm: FragmentManager, val context: Activity) : FragmentPagerAdapter(fm) {


        private val mFragments = ArrayList<Fragment>()
        private val mFragmentTitles = ArrayList<String>()
        private val mFragmentId = ArrayList<String>()


        fun addFragment(fragment: Fragment, title: String, id: String) {
            mFragments.add(fragment)
            mFragmentTitles.add(title)
            mFragmentId.add(id)
        }

        /**
         * Returns the stored instance, and throws for a position at or past getCount.
         */
        override fun getItem(position: Int): Fragment {
            return mFragments[position]
        }

        override fun getCount(): Int {
            return mFragments.size
        }

        /**
         * The layout is inflated with no parent, so it takes no layout params from the tab it is
         * placed in.
         */
        fun getTabView(position: Int): View {
            val cusView = LayoutInflater.from(context).inflate(R.layout.fragment_tab, null)
            val numTxt = cusView.findViewById<TextView>(R.id.textView)
            numTxt.text = mFragmentTitles[position]
            val outerlin = cusView.findViewById<LinearLayout>(R.id.lin)
            outerlin.setBackgroundResource(R.drawable.product_cat_unselected)
            return cusView
        }


        fun getSelectedTabView(position: Int): View {

            val cusView = LayoutInflater.from(context).inflate(R.layout.fragment_tab, null)

            val numTxt = cusView.findViewById<TextView>(R.id.textView)
            numTxt.text = mFragmentTitles[position]
            // Differs from getTabView only in the accent text color and the selected background
            // drawable.
            numTxt.setTextColor(ContextCompat.getColor(context, R.color.colorAccent))
            val outerlin = cusView.findViewById<LinearLayout>(R.id.lin)
            outerlin.setBackgroundResource(R.drawable.product_cat_selected)

            return cusView
        }

        /**
         * setupWithViewPager gets no title from here, so the tab text comes only from the custom
         * views that highLightCurrentTab sets.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return null
        }

    }
}
