/*
 * Shows a vendor's payout records from a remote service in a RecyclerView, optionally limited to a
 * date range. onCreate sets up the toolbar and binds an adapter over the shared payout list, then
 * loads once with "0" for both dates. The filter button reloads using the text of the fromdt and
 * todt views, which SelectDate fills from a date picker. getPayouts clears the list, shows a
 * loading dialog and enqueues the request. On success it copies each returned item into a Payouts
 * object, binds a new adapter and shows the lay container.
 */
package com.draneria.povavendor

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.draneria.povavendor.Adapters.PayoutAdapter
import com.draneria.povavendor.Common.Appconstands
import com.draneria.povavendor.Common.DBController
import com.draneria.povavendor.Common.Utils
import com.draneria.povavendor.DataClass.Payouts
import com.draneria.povavendor.retrofit.ApproveUtils
import com.draneria.povavendor.retrofit.Resp

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

import kotlinx.android.synthetic.main.activity_payout_report.*

import org.json.JSONObject

import retrofit2.Call

class PayoutReport : AppCompatActivity() {
    lateinit var ab: ActionBar
    lateinit var utils: Utils
    lateinit var db: DBController
    lateinit var pDialog: Dialog
    private var datePickerDialog: DatePickerDialog? = null
    val tag: String = "PayoutRep"
    val activity = this@PayoutReport
    /**
     * Every adapter built here wraps this same list, which getPayouts clears and refills on each
     * request.
     */
    var payout: ArrayList<Payouts> = ArrayList<Payouts>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payout_report)
        utils = Utils(activity)
        db = DBController(activity)
        pDialog = Dialog(activity)

        Appconstands.changeStatusBarColor(activity, R.color.statusbar)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        ab = supportActionBar!!
        ab.setDisplayShowHomeEnabled(true)
        ab.setDisplayHomeAsUpEnabled(true)
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_ios_24px)
        ab.setTitle("Payout Report")

        var adapter = PayoutAdapter(activity, payout)
        var list: RecyclerView = findViewById(R.id.payouts)
        list.adapter = adapter

        // A request is sent only when both date fields are non-empty and the network check passes;
        // otherwise a toast explains why.
        filter.setOnClickListener {
            if (fromdt.text.toString().length > 0 && todt.text.toString().length > 0) {
                if (Appconstands.net_status(activity)) {
                    getPayouts(fromdt.text.toString(), todt.text.toString())
                } else {
                    Toast.makeText(activity, "Check Your Network Connection", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(activity, "Select both From and To Date", Toast.LENGTH_SHORT).show()
            }
        }

        if (Appconstands.net_status(activity)) {
            // The first load sends "0" in place of both dates, so no date picking is needed to see
            // the initial list.
            getPayouts("0", "0")
        } else {
            Toast.makeText(activity, "Check Your Network Connection", Toast.LENGTH_SHORT).show()
        }
    }

    fun getPayouts(fromdt: String, todt: String) {
        // A fresh dialog replaces the field, so the callbacks below dismiss the one shown for this
        // call.
        pDialog = Dialog(activity)
        Appconstands.loading_show(activity, pDialog).show()
        // Clearing and rebinding first makes the list empty while loading, so a filtered result
        // replaces earlier rows rather than adding to them.
        payout.clear()
        var adapter = PayoutAdapter(activity, payout)
        var list: RecyclerView = findViewById(R.id.payouts)
        list.adapter = adapter
        // The request parameters are only logged; the call itself passes them directly
        var jobj = JSONObject()
        jobj.put("id", utils.userid())
        jobj.put("from", fromdt)
        jobj.put("to", todt)
        Appconstands.forprint("payouts : $jobj")
        // Retrofit runs the call in the background; on Android its callbacks come back on the main
        // thread, so they can touch views.
        ApproveUtils.get.getPayouts(utils.userid(), fromdt, todt).enqueue(object : retrofit2.Callback<Resp> {
            override fun onFailure(call: Call<Resp>, t: Throwable) {
                Appconstands.forlog("$tag Fail response", t.toString())
                // An error whose text contains "time", such as a timeout, gets a generic message;
                // any other error shows its raw text.
                if (t.toString().contains("time")) Toast.makeText(activity, "Poor network connection", Toast.LENGTH_LONG).show()
                else Toast.makeText(activity, t.toString(), Toast.LENGTH_LONG).show()
                pDialog.dismiss()
                var lay: LinearLayout = findViewById(R.id.lay)
                lay.visibility = View.GONE
            }

            override fun onResponse(call: Call<Resp>, response: retrofit2.Response<Resp>) {
                Appconstands.forlog("$tag responce", response.toString())
                // For a non-2xx response only a toast is shown, and lay keeps its current
                // visibility.
                if (response.isSuccessful) {
                    var rep = response.body()!!
                    Appconstands.forprint(rep)
                    // The status must equal "Success" exactly, case included; the list is then
                    // read with !!, so a null list throws here.
                    if (rep.status.equals("Success")) {
                        for (i in 0 until response.body()!!.response!!.size) {
                            val each = response.body()!!.response!!.get(i)
                            var payouts = Payouts()
                            // orEmpty turns each null field into "", so Payouts never holds null
                            // for these values.
                            payouts.id = each.id.orEmpty()
                            payouts.rece_date = each.rece_date.orEmpty()
                            payouts.req_date = each.req_date.orEmpty()
                            payouts.tot_amt = each.tot_amt.orEmpty()
                            payouts.bank = each.bank.orEmpty()
                            payouts.rec_amt = each.rec_amt.orEmpty()
                            payout.add(payouts)
                        }
                        // A new adapter over the refilled list is bound in place of notifying the
                        // existing one.
                        var adapter = PayoutAdapter(activity, payout)
                        var list: RecyclerView = findViewById(R.id.payouts)
                        list.adapter = adapter
                        var lay: LinearLayout = findViewById(R.id.lay)
                        lay.visibility = View.VISIBLE
                    } else {
                        Toast.makeText(activity, rep.message, Toast.LENGTH_LONG).show()
                        var lay: LinearLayout = findViewById(R.id.lay)
                        lay.visibility = View.GONE
                    }
                } else {
                    Toast.makeText(activity, response.toString(), Toast.LENGTH_LONG).show()
                }
                pDialog.dismiss()
            }

        })
    }

    fun SelectDate(view: View) {
        // The cast throws if the view is not a TextView, and it lets the picker's listener set
        // text on it.
        view as TextView
        // The picker is built on first use. After that it is rebuilt only when not showing, so a
        // tap while it is open does nothing. Rebuilding also ties the listener to the view tapped
        // now.
        if (datePickerDialog == null) {
            val c = Calendar.getInstance()
            datePickerDialog = DatePickerDialog(activity, DatePickerDialog.OnDateSetListener { _, year, mon, day ->
                val c = Calendar.getInstance()
                // The picker's month is zero-based, which Calendar.set also expects. For example,
                // day 5 with mon 2 formats as 05-03 followed by the year.
                c.set(year, mon, day)
                val dateFormatter = SimpleDateFormat("dd-MM-yyyy")
                val date = dateFormatter.format(c.time)
                view.text = date
                // Picking a date clears any error shown on the field.
                view.error = null
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
            datePickerDialog!!.show()
        } else {
            if (!datePickerDialog!!.isShowing) {
                val c = Calendar.getInstance()
                // The rebuilt picker starts at today again and does not start from the date picked
                // before.
                datePickerDialog = DatePickerDialog(activity, DatePickerDialog.OnDateSetListener { _, year, mon, day ->
                    val c = Calendar.getInstance()
                    c.set(year, mon, day)
                    val dateFormatter = SimpleDateFormat("dd-MM-yyyy")
                    val date = dateFormatter.format(c.time)
                    view.text = date
                    view.error = null
                }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
                datePickerDialog!!.show()
            }
        }

    }

}
