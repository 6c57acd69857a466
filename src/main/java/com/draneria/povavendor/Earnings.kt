/*
 * Shows a vendor's earnings summary fetched from the server and lets the vendor open a payout
 * request when the server allows one. onCreate sets up the helpers, the toolbar and the request
 * button, and onResume checks the network and calls getEarnings each time the screen comes to the
 * front. getEarnings shows a loader dialog, enqueues a Retrofit call keyed by the stored user id,
 * copies the first response record into the data field and fills the text views. The request
 * button reads its id, revenue and minimum amount from that data field, so it carries server
 * values only after a successful response.
 */
package com.draneria.povavendor

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.draneria.povavendor.Common.Appconstands
import com.draneria.povavendor.Common.DBController
import com.draneria.povavendor.Common.Utils
import com.draneria.povavendor.DataClass.EarningsData
import com.draneria.povavendor.DataClass.OrderDetail
import com.draneria.povavendor.retrofit.ApproveUtils
import com.draneria.povavendor.retrofit.Resp

import kotlinx.android.synthetic.main.activity_earnings.*

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Earnings : AppCompatActivity() {
    val tag = "Earnings"
    lateinit var utils: Utils
    lateinit var db: DBController
    lateinit var pDialog:Dialog
    lateinit var ab: ActionBar
    /**
     * Used as the Context for helpers, dialogs and toasts, including inside the Retrofit callback
     * object, where a bare this would refer to the callback.
     */
    val activity = this@Earnings
    var Oders =ArrayList<OrderDetail>()
    /**
     * Starts as a default EarningsData and is overwritten field by field on each successful
     * response.
     */
    var data= EarningsData()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earnings)
        utils= Utils(activity)
        db= DBController(activity)
        pDialog=Dialog(activity)
        Appconstands.changeStatusBarColor(activity,R.color.statusbar)
        val tb: Toolbar =findViewById(R.id.toolbar)
        setSupportActionBar(tb)
        ab=supportActionBar!!
        ab.setDisplayShowHomeEnabled(true)
        ab.setDisplayHomeAsUpEnabled(true)
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_ios_24px)
        ab.setTitle("Earnings")
        // Opens PayoutRequest with three extras and finishes this screen, so going back from the
        // payout screen does not return here.
        request.setOnClickListener {
            val intent = Intent(this@Earnings, PayoutRequest::class.java)
            intent.putExtra("id",data.id)
            intent.putExtra("revenue",data.tot_revenue)
            intent.putExtra("min_amount",data.min_amount)
            startActivity(intent)
            finish()
        }
    }
    /**
     * Refreshes on every resume, not only on first creation. When offline it only shows a toast,
     * and the views keep whatever they showed before.
     */
    override fun onResume() {
        super.onResume()
        if( Appconstands.net_status(activity)){
            getEarnings()
        } else{
            Toast.makeText(activity, "Check Your Network Connection", Toast.LENGTH_SHORT).show()
        }
    }
    /**
     * The toolbar's home arrow acts as back, and any other item is passed to the superclass, whose
     * result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var ret=true
        when (item.getItemId()) {
            android.R.id.home -> {onBackPressed()}
            else ->{ ret= super.onOptionsItemSelected(item)}
        }
        return ret
    }
    fun getEarnings(){
        // A loader left by an earlier call is closed; the callbacks dismiss the newest one.
        pDialog.dismiss()
        pDialog= Dialog(activity)
        Appconstands.loading_show(activity,pDialog).show()

        // params is only printed for debugging. The call below passes the user id directly as its
        // argument.
        val params = JSONObject()
        params.put("vendor_id", utils.userid())

        Appconstands.forprint("earnings : $params")

        ApproveUtils.get.getEarnings(utils.userid()).enqueue(object : Callback<Resp> {
            override fun onFailure(call: Call<Resp>, t: Throwable) {
                Appconstands.forlog(tag+" Fail response", t.toString())
                // Failures whose text contains "time", as timeout messages usually do, get a short
                // network message, and any other failure shows the raw throwable text. In both
                // cases the loader is dismissed and the summary layout is hidden.
                if(t.toString().contains("time")) {
                    Toast.makeText(activity, "Poor network connection", Toast.LENGTH_LONG).show()
                } else{
                    Toast.makeText(activity, t.toString(), Toast.LENGTH_LONG).show()
                }
                pDialog.dismiss()
                lay.visibility=View.GONE
            }
            override fun onResponse(call: Call<Resp>, response: Response<Resp>) {
                Appconstands.forlog(tag+" responce", response.toString())

                if (response.isSuccessful) {
                    val resp = response.body()!!
                    Appconstands.forprint(resp)
                    if(resp.status=="Success"){
                        // Only the first record is read. Each field falls back when null or empty:
                        // the text fields fall back to "", while balance, min_amount, end and
                        // end_date fall back to "0.0". A missing end therefore becomes "0.0",
                        // which is not equal to "0", so the else branch below is taken.
                        val id = if(resp.response!![0].id.isNullOrEmpty()) "" else resp.response!![0].id
                        val vendor_2 = if(resp.response!![0].vendor_2.isNullOrEmpty()) "" else resp.response!![0].vendor_2
                        val adrs = if(resp.response!![0].adrs.isNullOrEmpty()) "" else resp.response!![0].adrs
                        val tot_amt = if(resp.response!![0].tot_amt.isNullOrEmpty()) "" else resp.response!![0].tot_amt
                        val admin = if(resp.response!![0].admin.isNullOrEmpty()) "" else resp.response!![0].admin
                        val delivery = if(resp.response!![0].delivery.isNullOrEmpty()) "" else resp.response!![0].delivery
                        val tot_revenue = if(resp.response!![0].tot_revenue.isNullOrEmpty()) "" else resp.response!![0].tot_revenue
                        val paidAmt = if(resp.response!![0].paid.isNullOrEmpty()) "" else resp.response!![0].paid
                        val balanceAmt = if(resp.response!![0].balance.isNullOrEmpty()) "0.0" else resp.response!![0].balance
                        val min_amount = if(resp.response!![0].min_amount.isNullOrEmpty()) "0.0" else resp.response!![0].min_amount
                        val end = if(resp.response!![0].end.isNullOrEmpty()) "0.0" else resp.response!![0].end
                        val end_date = if(resp.response!![0].end_date.isNullOrEmpty()) "0.0" else resp.response!![0].end_date

                        data.id=id
                        data.vendor=vendor_2
                        data.address=adrs
                        data.tot_amt=tot_amt
                        data.admin=admin
                        data.delivery=delivery
                        data.tot_revenue=tot_revenue
                        data.paid=paidAmt
                        data.balance=balanceAmt
                        data.min_amount=min_amount
                        data.end=end
                        data.end_date=end_date

                        // Money fields get the Appconstands.rupees prefix, and the admin value is
                        // shown as a percentage, for example "10 %".
                        tot_amnt.text=Appconstands.rupees+tot_amt
                        ad_com.text=admin+" %"
                        del_com.text=Appconstands.rupees+delivery
                        tot_rev.text=Appconstands.rupees+tot_revenue
                        paid.text=Appconstands.rupees+paidAmt
                        // The balance is parsed and rounded to two decimals, so "1250.5" shows as
                        // 1250.50 and the "0.0" fallback shows as 0.00.
                        balance.text=Appconstands.rupees+String.format("%.2f", balanceAmt!!.toDouble()) //like - 0.00

                        // "0" means a new payout request can be raised now
                        if(end=="0"){
                            lay1.visibility=View.GONE
                            request.visibility=View.VISIBLE
                        } else{
                            // Any other end value hides the request button and shows the date from
                            // end_date instead.
                            lay1.visibility=View.VISIBLE
                            textView4.text="You can raise next request on "+end_date+"."
                            request.visibility=View.GONE
                        }
                        lay.visibility=View.VISIBLE
                    } else{
                        // A non-"Success" status shows the server's message and hides the summary.
                        Toast.makeText(activity,resp.message, Toast.LENGTH_LONG).show()
                        lay.visibility=View.GONE
                    }
                } else {
                    // A non-2xx reply shows the response text, and the summary layout's visibility
                    // is left unchanged.
                    Toast.makeText(activity,response.toString(), Toast.LENGTH_LONG).show()
                }
                // Runs after every onResponse branch, so the loader closes whether or not the data
                // loaded.
                pDialog.dismiss()
            }
        })
    }
}
