/*
 * Shows one status tab of a vendor's orders. It fetches the orders for one status id from a
 * Retrofit endpoint, turns each response row into an OrderDetail, lists them in a RecyclerView,
 * and opens a detail screen when a row is tapped. Scroll paging and the timed refresh share the
 * start offset and the fetch flag. getOrders clears the list when start is 0 and appends
 * otherwise, and while fetch is true neither the scroll handler nor the timer sends another
 * request. Only the "Pending" tab polls: it starts in onCreateView and stops in onDestroy.
 */
package com.draneria.povavendor

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.draneria.povavendor.Adapters.OrderListAdapter
import com.draneria.povavendor.Common.Appconstands
import com.draneria.povavendor.Common.Appconstands.forlog
import com.draneria.povavendor.Common.Appconstands.forprint
import com.draneria.povavendor.Common.DBController
import com.draneria.povavendor.Common.Utils
import com.draneria.povavendor.DataClass.OrderDetail
import com.draneria.povavendor.retrofit.ApproveUtils
import com.draneria.povavendor.retrofit.Resp
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * title is both the tab label and the key for the "Pending" check, and id is the status sent to
 * the server. Oders is the same list instance given to the adapter, so changing it and calling
 * notifyDataSetChanged is how rows reach the screen.
 */
class OrderFragment(private val title: String, private val id: String, var Oders: ArrayList<OrderDetail>) :
    Fragment(),
    OrderListAdapter.OnItemClickListener, OrderListAdapter.OnBottomReachedListener {

    /**
     * These are shared by every OrderFragment instance, so each newly created view overwrites
     * utils, db, pDialog and tags with its own values.
     */
    companion object {
        private var mActivity: Activity? = null
        lateinit var pDialog: Dialog
        lateinit var utils: Utils
        lateinit var db: DBController
        /**
         * Holds the title of the most recent view created and is used only as a log prefix in
         * getOrders.
         */
        var tags = ""
    }

    lateinit var adp: OrderListAdapter
    var ta = "orfrag"
    /**
     * Set to true just before a request is enqueued and back to false in the response and failure
     * callbacks. The polling tick and onBottomReached both skip requests while it is true.
     */
    var fetch=false
    /**
     * The offset sent as the last argument of the Orders call. The value 0 means a full reload
     * from an emptied list.
     */
    var start=0
    /**
     * The delay in milliseconds between polling ticks.
     */
    private val mInterval = 10000

    /**
     * Only created on the "Pending" tab. On other tabs it stays null.
     */
    private var mHandler: Handler? = null
    /**
     * Polling tick: it skips the request while one is still in flight and always queues the next
     * tick mInterval ms (10 s) later. Each request reloads from offset 0, so a page that scrolling
     * appended is not appended again.
     */
    val mStatusChecker: Runnable = object : Runnable {
        override fun run() {
            try {

                // The Handler is built with no arguments in onCreateView, so it binds to the main
                // looper and every tick runs on the UI thread.
                Appconstands.forlog("Handlers", "Called on main thread")
                if(!fetch){
                    start=0
                    getOrders()
                }

            } finally {
                // Always reschedule, even if the update throws
                mHandler!!.postDelayed(this, mInterval.toLong())
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mActivity = activity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view: View = inflater.inflate(R.layout.order_fragment, container, false)
        tags = title
        // utils and db must be assigned before the getOrders call below, because getOrders reads
        // utils.userid().
        utils = Utils(activity!!)
        db= DBController(activity!!)
        pDialog = Dialog(activity!!)


        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerview)


        recyclerView.layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)

        // adp must exist before getOrders runs, because a call with start == 0 calls
        // adp.notifyDataSetChanged() on this lateinit field.
        adp = OrderListAdapter(activity!!, Oders,this,this)
        recyclerView.adapter = adp



        // The first load uses start's current value, which is 0 for a new instance, so the list is
        // cleared and page one is requested.
        getOrders()

        // This is an exact, case-sensitive string match, so only a tab titled exactly "Pending"
        // gets polling.
        if (title.equals("Pending")) {
            mHandler = Handler()
            // getOrders has just set fetch to true, so the immediate first tick skips its request
            // and only schedules the next tick 10 s later.
            startRepeatingTask()
        }



        return view
    }
    fun adps(){

    }

    public fun getTitle(): String {
        return title
    }

    fun getStatusId(): String {
        return id

    }


    /**
     * Runs the first tick at once on the calling thread instead of posting it. Each later tick is
     * posted by the tick itself.
     */
    fun startRepeatingTask() {
        mStatusChecker.run();
    }

    /**
     * Drops any pending tick so the Runnable stops rescheduling. On tabs without polling,
     * mHandler!! throws and the empty catch swallows the exception.
     */
    fun stopRepeatingTask() {
        try {
            mHandler!!.removeCallbacks(mStatusChecker);
        } catch (e:Exception) {
        }
    }

    /**
     * position indexes Oders directly, so it must match the adapter's position in the same list.
     * viewType is not used.
     */
    override fun OnItemClick(view: View?, position: Int, viewType: Int) {


        val intent= Intent(activity!!,OrderDetailActivity::class.java)
       intent.putExtra("id",Oders[position].id.toString())
       intent.putExtra("dateandtime",Oders[position].dateandtime.toString())
       intent.putExtra("deliver_sts",Oders[position].deliver_sts.toString())
        // The "total" extra carries the price field, which getOrders fills from the server's total
        // value.
        intent.putExtra("total",Oders[position].price.toString())

       intent.putExtra("subtotal",Oders[position].subtotal.toString())
       intent.putExtra("delivery",Oders[position].delivery.toString())
       intent.putExtra("discount",Oders[position].discount.toString())
       // details holds the JSONArray built in getOrders, and both it and order_details are passed
       // as the text their toString() returns.
       intent.putExtra("details",Oders[position].details.toString())
       intent.putExtra("order_details",Oders[position].order_details.toString())
        intent.putExtra("shopnm",Oders[position].shopnm)
        intent.putExtra("shoploc",Oders[position].shoploc)
        intent.putExtra("adrs_type",Oders[position].adrs_type)

        intent.putExtra("adrs",Oders[position].adrs)
        intent.putExtra("coupon_code",Oders[position].coupon_code)
        intent.putExtra("payment_mode",Oders[position].payment_mode)

        intent.putExtra("assigned_id",Oders[position].assigned_id)
        // The key is "assigned_nm" while the field is assigned_name, so any reader must use this
        // key.
        intent.putExtra("assigned_nm",Oders[position].assigned_name)
startActivity(intent)

    }

    /**
     * Moves the paging offset past the loaded rows and fetches that page, unless a request is in
     * flight. With 15 orders loaded, start goes from 0 to 15. Lists of 14 or fewer never advance it.
     */
    override fun onBottomReached(position: Int) {
        // Paging runs only when Appconstands.net_status reports a connection. Otherwise reaching
        // the bottom does nothing.
        if(Appconstands.net_status(activity!!)){
            forprint("Oders.size : "+Oders.size)
                if(Oders.size>14 && !fetch) {
                   start=Oders.size
                   getOrders()
                }
        }
    }

/**
 * Loads one page of orders for this tab's status. When start is 0, it first empties Oders. It then
 * enqueues the call and appends each returned row in the callback. fetch stays true from here
 * until a callback clears it.
 */
public fun getOrders() {
    forprint("$title called")
    if(start==0){
        Oders.clear()
        adp.notifyDataSetChanged()
    }


    fetch=true
    val jso= JSONObject()
    jso.put("api","1")
    jso.put("id",utils.userid())
    jso.put("status",id)

    forprint("orders : $jso")
    // Positional arguments: the constant "1", the vendor's user id, this tab's status id, and the
    // paging offset as a string.
    val call: Call<Resp> = ApproveUtils.get.Orders("1",utils.userid(),id,start.toString())

    // enqueue returns at once. Retrofit on Android delivers these callbacks on the main thread,
    // which is where Oders and adp are changed.
    call.enqueue(object : Callback<Resp> {
        override fun onResponse(
            call: Call<Resp>,
            response: Response<Resp>
        ) {
            forlog(tags + " responce", response.toString())
            if (response.isSuccessful) {
                forprint(response.body()!!)

                // Rows are added only on an exact "Success" status. Any other status adds nothing,
                // which leaves the list empty if start was 0, and fetch is still cleared below.
                if (response.body()!!.status.equals("Success")) {
                    for (i in response.body()!!.response!!.indices) {
                        // Every field follows the same rule: a null or empty server value becomes
                        // "". For example, an id of null gives order_id = "".
                        val order_id = (if (response.body()!!.response!![i].id.isNullOrEmpty()) "" else response.body()!!
                            .response!![i].id).toString()
                        val vid = (if (response.body()!!.response!![i].vid.isNullOrEmpty()) "" else response.body()!!
                            .response!![i].vid).toString()
                        val mobile = (if (response.body()!!.response!![i].mobile.isNullOrEmpty()) "" else response.body()!!
                            .response!![i].mobile).toString()
                        val subtotal = (if (response.body()!!.response!![i].subtotal.isNullOrEmpty()) "" else response.body()!!
                            .response!![i].subtotal).toString()
                        val discount = (if (response.body()!!.response!![i].discount.isNullOrEmpty()) "" else response.body()!!
                            .response!![i].discount).toString()
                        val datetime= (if (response.body()!!.response!![i].tmstp.isNullOrEmpty()) "" else response.body()!!
                            .response!![i].tmstp).toString()
                        val delivery = (if (response.body()!!.response!![i].delivery.isNullOrEmpty()) "" else response.body()!!
                            .response!![i].delivery).toString()
                        val adrs = (if (response.body()!!.response!![i].ven_address.isNullOrEmpty()) "" else response.body()!!
                            .response!![i].ven_address).toString()
                        val adrs1 = (if (response.body()!!.response!![i].user_address.isNullOrEmpty()) "" else response.body()!!
                            .response!![i].user_address).toString()

                        val status = (if (response.body()!!.response!![i].order_status.isNullOrEmpty()) "" else response.body()!!
                            .response!![i].order_status).toString()
                        val adres_type = (if (response.body()!!.response!![i].user_type.isNullOrEmpty()) "" else response.body()!!
                            .response!![i].user_type).toString()

                        val coupon_code =
                            (if (response.body()!!.response!![i].coupon_code.isNullOrEmpty()) "" else response.body()!!
                                .response!![i].coupon_code).toString()

                        val total = (if (response.body()!!.response!![i].total.isNullOrEmpty()) "" else response.body()!!
                            .response!![i].total).toString()

                        val ven_lat = (if (response.body()!!.response!![i].ven_lat.isNullOrEmpty()) "" else response.body()!!
                            .response!![i].ven_lat).toString()

                        val ven_lng = (if (response.body()!!.response!![i].ven_lng.isNullOrEmpty()) "" else response.body()!!
                            .response!![i].ven_lng).toString()

                        val user_lat = (if (response.body()!!.response!![i].user_lat.isNullOrEmpty()) "" else response.body()!!
                            .response!![i].user_lat).toString()

                        val user_lng = (if (response.body()!!.response!![i].user_lng.isNullOrEmpty()) "" else response.body()!!
                            .response!![i].user_lng).toString()

                        // user_mobile reads the same mobile field as mobile above, so both hold
                        // the same number.
                        val user_mobile = (if (response.body()!!.response!![i].mobile.isNullOrEmpty()) "" else response.body()!!
                            .response!![i].mobile).toString()
                        val payment_mode = (if (response.body()!!.response!![i].payment_mode.isNullOrEmpty()) "" else response.body()!!
                            .response!![i].payment_mode).toString()
                        val assigned_id = (if (response.body()!!.response!![i].assigned_id.isNullOrEmpty()) "" else response.body()!!
                            .response!![i].assigned_id.toString()).toString()
                        val assigned_nm = (if (response.body()!!.response!![i].assigned_name.isNullOrEmpty()) "" else response.body()!!
                            .response!![i].assigned_name).toString()
                        var order_details = response.body()!!.response!![i].order_details
                        var details = JSONArray()
                        var items = ""
                            // Walks the order's line items and builds two forms of them: a
                            // readable summary string and a JSONArray of per-item objects.
                            for (ord_detais in 0 until order_details!!.size) {
                                val t =
                                    if (order_details[ord_detais].product.isNullOrEmpty()) "" else order_details[ord_detais].product.toString()
                                val q =
                                    if (order_details[ord_detais].qty.isNullOrEmpty()) "" else order_details[ord_detais].qty.toString()
                                val u =
                                    if (order_details[ord_detais].mesure.isNullOrEmpty()) "" else order_details[ord_detais].mesure.toString()
                                val p =
                                    if (order_details[ord_detais].price.isNullOrEmpty()) "" else order_details[ord_detais].price.toString()
                                val tot =
                                    if (order_details[ord_detais].total.isNullOrEmpty()) "" else order_details[ord_detais].total.toString()
                                // Each item adds "product measure x qty,". For example, Rice/kg/2
                                // and Oil/L/1 give "Rice kg x 2,Oil L x 1,", and removeSuffix
                                // below trims the trailing comma.
                                items = items + t + " " + u + " x " + q + ","
                                // This jso shadows the request-logging jso in getOrders and holds
                                // one item's five fields.
                                val jso = JSONObject()
                                jso.put("product", t)
                                jso.put("qty", q)
                                jso.put("mesure", u)
                                jso.put("price", p)
                                jso.put("total", tot)
                                details.put(jso)

                            }
                        forprint("details : $details")

                        val order = OrderDetail()
                        order.setId(order_id)
                        // vid is stored as the name and again as shopnm and user_nm below, and
                        // mobile is stored through setLoc.
                        order.setName(vid)
                        order.setLoc(mobile)
                        order.setPrice(total)
                        order.setSubtotal(subtotal)
                        order.setDelivery(delivery)
                        order.setDeliver_sts(status)
                        order.setDiscount(discount)
                        order.setItems(items.removeSuffix(","))
                        order.setDateandtime(datetime)
                        order.setDetails(details)
                        order.order_details=order_details
                        order.shopnm=vid
                        // shoploc gets the vendor address (ven_address), while adrs gets the
                        // customer address (user_address).
                        order.shoploc=adrs
                        order.adrs_type=adres_type
                        order.coupon_code=coupon_code
                        order.adrs=adrs1
                        order.ven_lat=ven_lat
                        order.ven_lng=ven_lng
                        order.user_lat=user_lat
                        order.user_lng=user_lng
                        order.user_nm=vid
                        order.user_mobile=user_mobile
                        order.payment_mode=payment_mode
                        order.assigned_id=assigned_id
                        order.assigned_name=assigned_nm

                        Oders.add(order)

                        // The whole list is redrawn once per appended row, not once per response.
                        adp.notifyDataSetChanged()
                       adps()

                    }

                }

                fetch=false
            } else {
                // On a non-2xx HTTP status, the response's toString() text is shown as a long
                // toast.
                Toast.makeText(
                    activity,
                    response.toString(),
                    Toast.LENGTH_LONG
                ).show()
                fetch=false
            }
        }

        override fun onFailure(
            call: Call<Resp>,
            t: Throwable
        ) {

            forlog(tags + " Fail response", t.toString())
            // Any failure whose text contains the lowercase substring "time", such as a timeout,
            // gets the fixed network message. Every other failure shows its own text.
            if(t.toString().contains("time")){
                Toast.makeText(
                    activity,
                    "Poor network connection",
                    Toast.LENGTH_LONG
                ).show()
            }
            else{
                Toast.makeText(
                    activity,
                    t.toString(),
                    Toast.LENGTH_LONG
                ).show()
            }

            adps()
            // Clearing the flag here lets the next poll tick or bottom-reached event send a new
            // request.
            fetch=false
        }
    })
}

    override fun onDestroy() {
        forprint("onDestroy")
        // Polling stops only on destroy, not in onPause or onStop, so ticks keep firing while the
        // fragment is hidden but not yet destroyed.
        stopRepeatingTask()
        super.onDestroy()
    }

    override fun onResume() {
        forprint("onResume")
        // Redraws from Oders on return, picking up rows appended while the fragment was not
        // resumed.
        adp.notifyDataSetChanged()
        super.onResume()
    }

    override fun onStart() {
        forprint("onStart")
        super.onStart()
    }

    override fun onStop() {
        forprint("onStop")
        super. onStop()
    }

    override fun onDetach() {
        forprint("onDetach")
        super. onDetach()
    }

    override fun onPause() {
        forprint("onPause")
        super.onPause()
    }


}
