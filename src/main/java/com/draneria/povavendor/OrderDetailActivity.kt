/*
 * Shows one vendor order passed in through intent extras and lets the vendor move it to a later
 * delivery status. onCreate fills the price, shop, address and item views from the extras and
 * turns the item JSON into one text row per item. Unless the order is already Delivered or
 * Declined, it calls getOrders_status, which fills statuslist, the list the spinner adapter
 * shares. Picking a different status, or tapping update with a row past the first selected, calls
 * update. update sends the vendor id, order id and chosen status id, and closes the screen on
 * success. A loading dialog covers each request.
 */
package com.draneria.povavendor

import android.app.Dialog
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.draneria.booking.DataClass.SpinnerPojo
import com.draneria.povavendor.Adapters.SpinAdapter
import com.draneria.povavendor.Common.Appconstands
import com.draneria.povavendor.Common.DBController
import com.draneria.povavendor.Common.ExpandableHeightGridView
import com.draneria.povavendor.Common.Utils
import com.draneria.povavendor.retrofit.ApproveUtils
import com.draneria.povavendor.retrofit.Resp

import java.text.SimpleDateFormat

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback

class OrderDetailActivity : AppCompatActivity() {

    /**
     * Prefix for the log lines written from both network callbacks.
     */
    val tag= "OrdersDet"
    val activity: OrderDetailActivity = this@OrderDetailActivity
    lateinit var utils: Utils
    lateinit var db: DBController
    lateinit var pDialog: Dialog
    lateinit var spinadp: SpinAdapter
    /**
     * Order id from the extras, sent back to the server by update; the loop and listener below
     * declare their own id, which is a status id or row id, not this one.
     */
    var id: String = ""
    /**
     * Current delivery status of the order. It decides whether the spinner is shown, where the
     * status list starts and whether a spinner pick differs from the present state.
     */
    var deli_sts: String =""
    /**
     * Backing list of spinadp; the adapter is built on this same list, so adding items and calling
     * notifyDataSetChanged is how the spinner gets its rows.
     */
    var statuslist: ArrayList<SpinnerPojo> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Appconstands.changeStatusBarColor(this, R.color.statusbar)
        setContentView(R.layout.activity_order_detail)

        val toolbar: Toolbar =findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeAsUpIndicator(R.drawable.ic_arrow_back_ios_24px)


        //region getting intent data
        id = "${intent.extras!!.get("id")}"
        supportActionBar!!.title = "ORDER #" + id
        utils = Utils(this)
        pDialog = Dialog(this)
        val details = "${intent.extras!!.get("details")}"
        val delivery = "${intent.extras!!.get("delivery")}"
        val discount = "${intent.extras!!.get("discount")}"
        val total = "${intent.extras!!.get("total")}"
        val subtotal = "${intent.extras!!.get("subtotal")}"
        deli_sts = "${intent.extras!!.get("deliver_sts")}"
        val dateandtime = "${intent.extras!!.get("dateandtime")}"
        intent.extras!!.get("order_details")
        val shopnm = "${intent.extras!!.get("shopnm")}"
        val shoploc = "${intent.extras!!.get("shoploc")}"
        val adrs_type = "${intent.extras!!.get("adrs_type")}"
        val adrs = "${intent.extras!!.get("adrs")}"
        val payment_mode = "${intent.extras!!.get("payment_mode")}"
        val coupon_code = "${intent.extras!!.get("coupon_code")}"
        findViewById<TextView>(R.id.cp_code).text ="Discount Applied" + " ($coupon_code)"
        //endregion

        //region setting order details and spinner adapter
        if (dateandtime.length>0){
            // The extra holds epoch seconds, so it is multiplied by 1000 to get the milliseconds
            // SimpleDateFormat expects; for example, "90" becomes 90000 ms.
            val itemdate: String = SimpleDateFormat("MMM dd, h.mm a")
                .format(dateandtime.toLong()*1000)
            findViewById<TextView>(R.id.deliver_sts).text = "Order $deli_sts $itemdate"
        }

        // Delivered and Declined are treated as final, so no status list is fetched and no change
        // can be picked.
        if (deli_sts == "Delivered" || deli_sts == "Declined" ){
            findViewById<Spinner>(R.id.status_spin).visibility = View.GONE
        }else{
            findViewById<Spinner>(R.id.status_spin).visibility = View.VISIBLE
            // The request completes asynchronously, after onCreate has returned, so spinadp,
            // created further down, is already set when the callback adds rows.
            getOrders_status()
        }

        // Each amount is shown as received, prefixed with the currency sign from Appconstands.
        findViewById<TextView>(R.id.total_tot).text = Appconstands.rupees + subtotal
        findViewById<TextView>(R.id.total_amnt).text = Appconstands.rupees + total
        findViewById<TextView>(R.id.del).text = Appconstands.rupees + delivery
        findViewById<TextView>(R.id.dis).text = Appconstands.rupees + discount
        findViewById<TextView>(R.id.paid_sts).text = "Paid via " + payment_mode

        spinadp = SpinAdapter(this, R.layout.spinner_list_item, statuslist)

        findViewById<Spinner>(R.id.status_spin).adapter = spinadp

        findViewById<TextView>(R.id.shopnm).text = shopnm
        findViewById<TextView>(R.id.shoploc).text = shoploc
        findViewById<TextView>(R.id.adrs_type).text = adrs_type
        findViewById<TextView>(R.id.adrs).text = adrs


        val orderitmlist = ArrayList<String>()

        // details must be a JSON array of objects; org.json throws JSONException if it is not
        // valid JSON or if any object lacks one of the keys read below.
        val itemlist = JSONArray(details)
        for (i in 0 until itemlist.length()){
            val item = itemlist.getJSONObject(i)
            val product = if(item.getString("product").isNullOrEmpty())"" else item.getString("product")
            val qty = if(item.getString("qty").isNullOrEmpty())"" else item.getString("qty")
            val mesure = if(item.getString("mesure").isNullOrEmpty())"" else item.getString("mesure")
            val price = if(item.getString("price").isNullOrEmpty())"" else item.getString("price")
            val total = if(item.getString("total").isNullOrEmpty())"" else item.getString("total")

            // For example, product "Rice", mesure "1kg", qty "2" and total "120" give the row
            // "Rice 1kg x 2 = 120".
            orderitmlist.add( product + " " + mesure + " x " + qty + " = " + total)
        }


        val itmadp = ArrayAdapter(this, R.layout.order_item, R.id.itm, orderitmlist)
        findViewById<ExpandableHeightGridView>(R.id.items).adapter = itmadp
        findViewById<ExpandableHeightGridView>(R.id.items).isExpanded = true

        //endregion

        //region -=spinner selected=-
        findViewById<Spinner>(R.id.status_spin).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener{
            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                // Position 0 normally holds the current status, so the automatic first selection
                // after the list loads sends nothing; only choosing a row whose name differs sends
                // an update at once.
                if (deli_sts !=  statuslist[position].name.toString()){
                    update()
                }
            }

        }
        //endregion

        //region -=update button=-
        findViewById<TextView>(R.id.update).setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View) {
                // Position 0 is the current status and -1 an empty list, so at least one step
                // forward must be chosen before sending.
                if (findViewById<Spinner>(R.id.status_spin).selectedItemPosition>0){
                    update()
                }else{
                    Toast.makeText(this@OrderDetailActivity,"Select Status then Update",Toast.LENGTH_LONG)
                        .show()
                }
            }
        })
        //endregion

    }

    /**
     * The toolbar's back arrow arrives as android.R.id.home and acts like the system back button.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home->{
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * No menu is inflated here; returning true still lets the toolbar show, with only the home
     * arrow acting.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return true
    }

    fun getOrders_status() {
        // A fresh dialog is made for each request so the one shown here is the one the callbacks
        // dismiss.
        pDialog = Dialog(this)
        Appconstands.loading_show(activity, pDialog).show()
        ApproveUtils.get
            .Order_status()
            .enqueue(object : Callback<Resp> {
                override fun onResponse(call: Call<Resp>, response: retrofit2.Response<Resp>) {
                    Appconstands.forlog(tag + " responce", response.toString())
                    if (response.isSuccessful) {
                        val resp = response.body()!!
                        Appconstands.forprint(resp)
                        if (resp.status == "Success") {
                            // only statuses from the current one onward are offered
                            var after_select_item = false
                            for (i in 0 until response.body()!!.response!!.size) {
                                val pojo = SpinnerPojo()

                                val id = if(response.body()!!.response!!.get(i).id.isNullOrEmpty()) "" else "${response.body()!!.response!!.get(i).id}"
                                val status = if(response.body()!!.response!!.get(i).status.isNullOrEmpty()) "" else "${response.body()!!.response!!.get(i).status}"
                                if (status == deli_sts){
                                    after_select_item = true
                                }
                                // For a list such as Pending, Packed, Declined, Delivered with
                                // deli_sts "Pending", the rows become Pending, Packed, Declined.
                                // With deli_sts "Packed", the rows become only Packed, because
                                // Delivered is excluded and a Declined entry adds nothing when the
                                // current status is not Pending.
                                if (after_select_item && status != "Delivered"){
                                    if (deli_sts == "Pending"){
                                        pojo.id = id
                                        pojo.name = status
                                        statuslist.add(pojo)
                                    }else if (status == "Declined"){
                                        if (status == "Pending"){
                                            pojo.id = id
                                            pojo.name = status
                                            statuslist.add(pojo)
                                        }
                                    }else{
                                        pojo.id = id
                                        pojo.name = status
                                        statuslist.add(pojo)
                                    }

                                }

                                spinadp.notifyDataSetChanged()

                            }
                        } else {
                            Toast.makeText(this@OrderDetailActivity, resp.message, Toast.LENGTH_LONG).show()
                        }
                    } else {
                        Toast.makeText(this@OrderDetailActivity, response.toString(), Toast.LENGTH_LONG).show()
                    }
                    pDialog.dismiss()
                }

                override fun onFailure(call: Call<Resp>, t: Throwable) {
                    Appconstands.forlog(tag + " Fail response", t.toString())
                    // Failures whose text contains "time", such as timeout exceptions, get a short
                    // network message; any other failure shows the exception text.
                    if (t.toString().contains("time")){
                        Toast.makeText(this@OrderDetailActivity,"Poor network connection",Toast.LENGTH_LONG).show()
                    }else {
                        Toast.makeText(this@OrderDetailActivity, t.toString(), Toast.LENGTH_LONG).show()
                    }
                    pDialog.dismiss()
                }
            })
    }

    /**
     * Reads the spinner's selected position each time to pick the status id from statuslist, so it
     * must only run after the list has rows and a row is selected.
     */
    fun update() {
        Appconstands.forprint("utils.getvendor_id() : " + utils.getvendor_id())
        Appconstands.forprint("id : " + id)
        Appconstands.forprint("statuslist[status_spin.selectedItemPosition].id.toString() : " + statuslist[findViewById<Spinner>(R.id.status_spin).selectedItemPosition].id.toString())
        pDialog = Dialog(activity)
        Appconstands.loading_show(activity, pDialog).show()
        val jObjP = JSONObject()
        // This JSONObject only feeds the debug print; the request itself passes the same four
        // values as separate arguments to Order_update.
        jObjP.put("api", "1")
        jObjP.put("vid", utils.getvendor_id())
        jObjP.put("id", id)
            jObjP.put("status", statuslist[findViewById<Spinner>(R.id.status_spin).selectedItemPosition].id.toString())
        Appconstands.forprint("order update : $jObjP")
        Appconstands.forprint(
            "api:1,vid:" + utils.getvendor_id() + ",id:" + id + ",status:" +
                statuslist[findViewById<Spinner>(R.id.status_spin).selectedItemPosition].id.toString()
        )
        ApproveUtils.get
            .Order_update("1",utils.getvendor_id(), id ,
                statuslist[findViewById<Spinner>(R.id.status_spin).selectedItemPosition].id.toString()
            )
            .enqueue(object : Callback<Resp> {
                override fun onResponse(call: Call<Resp>, response: retrofit2.Response<Resp>) {
                    Appconstands.forlog(tag + " responce", response.toString())
                    if (response.isSuccessful) {
                        val resp = response.body()!!
                        Appconstands.forprint(resp)
                        // On success the screen closes, so the previous screen shows again and the
                        // order detail is not left showing its old status.
                        if (resp.status == "Success") {
                            pDialog.dismiss()
                            Toast.makeText(this@OrderDetailActivity,resp.message,Toast.LENGTH_LONG).show()
                            finish()
                        } else {
                            pDialog.dismiss()
                            Toast.makeText(this@OrderDetailActivity,resp.message,Toast.LENGTH_LONG).show()
                        }
                    } else {
                        Toast.makeText(this@OrderDetailActivity,response.toString(),Toast.LENGTH_LONG).show()
                    }
                    pDialog.dismiss()
                }

                override fun onFailure(call: Call<Resp>, t: Throwable) {
                    // Same failure handling as the status fetch, so the vendor stays on this
                    // screen and can try the update again.
                    Appconstands.forlog(tag + " Fail response", t.toString())
                    if (t.toString().contains("time")){
                        Toast.makeText(this@OrderDetailActivity,"Poor network connection",Toast.LENGTH_LONG).show()
                    }else {
                        Toast.makeText(this@OrderDetailActivity, t.toString(), Toast.LENGTH_LONG).show()
                    }
                    pDialog.dismiss()
                }
            })
    }

}
