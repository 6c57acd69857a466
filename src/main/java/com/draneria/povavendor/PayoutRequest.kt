/*
 * Collects a vendor's bank details and a payout amount, checks them on the screen, then submits
 * them as a payout request over Retrofit. onCreate reads the payout id, available revenue and
 * minimum amount from the launching intent, pre-fills the amount field and wires the submit
 * button. The click handler checks connectivity, flags empty fields and checks that the amount is
 * in range before calling getPayoutRequest. getPayoutRequest reads the fields again, shows a
 * loading dialog held in pDialog and sends the request; both Retrofit callbacks toast a result and
 * dismiss that same dialog.
 */
package com.draneria.povavendor

import android.app.Dialog
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.draneria.povavendor.Common.Appconstands
import com.draneria.povavendor.Common.DBController
import com.draneria.povavendor.Common.Utils
import com.draneria.povavendor.retrofit.ApproveUtils
import com.draneria.povavendor.retrofit.Resp
import com.google.android.material.textfield.TextInputEditText
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PayoutRequest : AppCompatActivity() {
    val tag:String="Payout"
    lateinit var db:DBController
    lateinit var utils: Utils
    lateinit var pDialog: Dialog
    val activity:PayoutRequest=this@PayoutRequest
    lateinit var ab: ActionBar
    /**
     * Set once in onCreate from intent extras and kept as strings; revenue and min_amount are only
     * parsed to numbers at click time, and both default to "0" when their extra is absent.
     */
    var pay_id:String=""
    var revenue:String="0"
    var min_amount:String="0"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payout_request)
        utils = Utils(activity)
        db = DBController(activity)
        pDialog = Dialog(activity)
        Appconstands.changeStatusBarColor(activity, R.color.statusbar);
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar));
        ab = supportActionBar!!;
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_arrow_back_ios_24px);
        ab.setTitle("Payout Request");
        // The "id" extra is read unconditionally, so an intent with no extras at all throws here;
        // a bundle without the "id" key gives the text "null", because toString is called on a
        // nullable value.
        pay_id = intent.extras!!.get("id").toString()
        revenue=if(intent.hasExtra("revenue")){
            intent.extras!!.get("revenue").toString()
        }else{
            "0"
        }
        min_amount=if(intent.hasExtra("min_amount")){
            intent.extras!!.get("min_amount").toString()
        }else{
            "0"
        }
        // The amount field starts at the full available revenue, so the default request is the
        // whole balance.
        findViewById<TextInputEditText>(R.id.bpayout).setText(revenue)
        findViewById<TextView>(R.id.update).setOnClickListener(object :
            View.OnClickListener {
            override
            fun onClick(view: View?) {
                // The network check comes first, so when offline no field is checked or marked.
                if (Appconstands.net_status(activity)) {
                    var bname = findViewById<TextInputEditText>(R.id.bname).text.toString()
                    // Each field is checked on its own so that every empty one gets an error at
                    // once, not just the first. Text made only of whitespace counts as empty.
                    if (bname.trim().length == 0) {
                        findViewById<TextInputEditText>(R.id.bname).setError(" Required Field")
                    }
                    var bacno = findViewById<TextInputEditText>(R.id.bacno).text.toString()
                    if (bacno.trim().length == 0) {
                        findViewById<TextInputEditText>(R.id.bacno).setError(" Required Field")
                    }
                    var bifsc = findViewById<TextInputEditText>(R.id.bifsc).text.toString()
                    if (bifsc.trim().length == 0) {
                        findViewById<TextInputEditText>(R.id.bifsc).setError(" Required Field")
                    }
                    var bacnm = findViewById<TextInputEditText>(R.id.bacnm).text.toString()
                    if (bacnm.trim().length == 0) {
                        findViewById<TextInputEditText>(R.id.bacnm).setError(" Required Field")
                    }
                    var bupi = findViewById<TextInputEditText>(R.id.bupi).text.toString()
                    if (bupi.trim().length == 0) {
                        findViewById<TextInputEditText>(R.id.bupi).setError(" Required Field")
                    }
                    var bpayout = findViewById<TextInputEditText>(R.id.bpayout).text.toString()
                    if (bpayout.trim().length == 0) {
                        findViewById<TextInputEditText>(R.id.bpayout).setError(" Required Field")
                    }

                    // The error marks above do not stop the flow; this combined test is what
                    // blocks submission while any field is blank.
                    if (!(bname.trim().length == 0 ||
                                bacno.trim().length == 0 ||
                                bifsc.trim().length == 0 ||
                                bacnm.trim().length == 0 ||
                                bupi.trim().length == 0 ||
                                bpayout.trim().length == 0)
                    ) {
                        if(bpayout.length>0) {
                            // The requested amount must be a number between the minimum payout and the available revenue
                            if(bpayout.toDoubleOrNull() != null && min_amount.toDouble() <=bpayout.toDouble() && revenue.toDouble()>=bpayout.toDouble()){
                                // Example: with min_amount 100 and revenue 500, any amount from
                                // 100 to 500 inclusive gets here; 99.5, 500.01 or "." shows the
                                // toast instead.
                                getPayoutRequest()
                            }
                            else{
                                // Reached when the amount is not a number or falls outside the
                                // range from min_amount to revenue.
                                Toast.makeText(activity, "Amount Should be Greater $min_amount or Equal to $revenue", Toast.LENGTH_SHORT).show()
                            }
                        }else{
                            Toast.makeText(activity, "Amount Should not be Empty", Toast.LENGTH_SHORT).show()
                        }
                    }
                } else {
                    Toast.makeText(activity, "Check your Network Connection", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * The toolbar's up arrow behaves like the back button and the method returns true. Every other
     * item is passed to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            android.R.id.home -> onBackPressed();
            else -> return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Reads the field values again at call time instead of taking them from the click handler.
     * They are sent untrimmed, exactly as typed.
     */
    fun getPayoutRequest() {
        var bname = findViewById<TextInputEditText>(R.id.bname).text.toString()
        var bacno = findViewById<TextInputEditText>(R.id.bacno).text.toString()
        var bifsc = findViewById<TextInputEditText>(R.id.bifsc).text.toString()
        var bacnm = findViewById<TextInputEditText>(R.id.bacnm).text.toString()
        var bupi = findViewById<TextInputEditText>(R.id.bupi).text.toString()
        var bpayout = findViewById<TextInputEditText>(R.id.bpayout).text.toString()


        var vid=utils.userid()
        // A new Dialog replaces the one created in onCreate. The callbacks below dismiss whichever
        // dialog this field holds when they run.
        pDialog = Dialog(activity)
        Appconstands.loading_show(activity, pDialog).show()
        // This JSON object is only printed for logging. The request itself receives the same
        // values as separate arguments, in the same order.
        val params = JSONObject()
        params.put("vid", vid)
        params.put("bank_name", bname)
        params.put("acc_no", bacno)
        params.put("ifsc",bifsc)
        params.put("acc_holder_name", bacnm)
        params.put("upi", bupi)
        params.put("pay_amount", bpayout)
        params.put("pay_id", pay_id)
        Appconstands.forprint("payouts : $params")
        val call: Call<Resp> = ApproveUtils.get.getPayoutRequest(vid,bname,bacno,bifsc,bacnm,bupi,bpayout,pay_id)
        // enqueue runs the request asynchronously, and Retrofit delivers the callbacks on
        // Android's main thread, which is why they can show toasts directly.
        call.enqueue(object : Callback<Resp> {
            override fun onResponse(
                call: Call<Resp>,
                response: Response<Resp>
            ) {
                Appconstands.forlog(tag + " responce", response.toString())
                if (response.isSuccessful) {
                    val resp = response.body()!!
                    Appconstands.forprint(resp)
                    Toast.makeText(activity, resp.message, Toast.LENGTH_LONG).show()
                    // Only the exact status text "Success" closes the screen. Any other status
                    // shows the server's message and leaves the form open for editing.
                    if (resp.status == "Success") {
                        finish()
                    }
                } else {
                    // For a non-2xx reply, the raw response description is shown instead of a
                    // parsed message.
                    Toast.makeText(activity, response.toString(), Toast.LENGTH_LONG).show()

                }
                // The dialog is dismissed after both the success and error branches, so the
                // loading indicator never stays up after a reply.
                pDialog.dismiss()
            }

            override
            fun onFailure(call: Call<Resp>, t: Throwable) {
                Appconstands.forlog(tag + " Fail response", t.toString())
                // This is a case-sensitive substring match on the throwable's text. Failures whose
                // text contains "time" get a friendlier message, and every other failure shows
                // that text as is.
                if (t.toString().contains("time")) {
                    Toast.makeText(
                        activity,
                        "Poor network connection",
                        Toast.LENGTH_LONG
                    ).show()

                } else {
                    Toast.makeText(activity, t.toString(), Toast.LENGTH_LONG).show()

                }
                pDialog.dismiss()
            }
        })
    }

}
