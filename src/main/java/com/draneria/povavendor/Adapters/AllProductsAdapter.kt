/*
 * Shows vendor products in a RecyclerView list and lets the vendor switch each product on or off
 * and change its daily from and to times through server calls. Binding reads each
 * NewAllProductModel from productListFiltered. The switch calls status and a row tap opens
 * TimeChange; both send a request through ApproveUtils.get. Only when the server answers "Success"
 * do they write the new value into the model and call notifyDataSetChanged, so the row is rebound
 * from it. Deletion is handed to the caller through AllProductClickListner, and two search paths
 * change productListFiltered: the Filter replaces it with a new list built from a snapshot, while
 * filterProductName refills it in place from searchList.
 */
package com.draneria.povavendor.Adapters

import android.app.Dialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.draneria.povavendor.Common.Appconstands
import com.draneria.povavendor.DataClass.NewAllProductModel
import com.draneria.povavendor.OrderFragment
import com.draneria.povavendor.R
import com.draneria.povavendor.retrofit.ApproveUtils
import com.draneria.povavendor.retrofit.Resp
import java.util.Calendar
import java.util.Locale
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * productListFiltered is the list the adapter shows and may be null, in which case the count is
 * zero; searchList is the source filterProductName copies from, and allProductClickListner
 * receives the bound position when a row's delete icon is tapped.
 */
class AllProductsAdapter(
    val context: Context, var productListFiltered: ArrayList<NewAllProductModel>?,
    private val searchList: ArrayList<NewAllProductModel>,
    private val allProductClickListner: AllProductClickListner
) : RecyclerView.Adapter<AllProductsAdapter.ViewHolder>(), Filterable {
    /**
     * Set on the first performFiltering call to the list shown at that moment and not reset
     * afterwards, so later filters match against that first list rather than against a previous
     * filter's result.
     */
    private var orig: ArrayList<NewAllProductModel>? = null

    /**
     * Callback for the delete icon; it receives the position the row had when it was last bound,
     * not a product id.
     */
    interface AllProductClickListner {
        fun onClick(position: Int)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): ViewHolder {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.product_list_item, viewGroup, false)
        return ViewHolder(view)
    }

    /**
     * Inner so the row click can call TimeChange on the adapter; view lookups happen once here
     * rather than on every bind.
     */
    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var product_name: TextView
        lateinit var product_desp: TextView
        lateinit var price: TextView
        lateinit var qty: TextView
        lateinit var productimage: ImageView
        lateinit var mrp: TextView
        lateinit var delete: ImageView
        lateinit var sw: SwitchCompat
        var unit_value:TextView?=null //not used
        var from_time: TextView
        var to_time: TextView

        init {
            this.product_name = itemView.findViewById(R.id.name_product)
            this.product_desp = itemView.findViewById(R.id.product_desp)
            this.price = itemView.findViewById(R.id.price_product)
            this.qty = itemView.findViewById(R.id.qty_product)
            this.productimage = itemView.findViewById(R.id.imageview_product)
            this.mrp = itemView.findViewById(R.id.mrp_product)
            this.delete = itemView.findViewById(R.id.delete)
            this.sw = itemView.findViewById(R.id.switch_but)
            this.from_time = itemView.findViewById(R.id.from_time)
            this.to_time = itemView.findViewById(R.id.to_time)

            // adapterPosition is read at click time, so the dialog opens for the row's current
            // position even after items have moved.
            itemView.setOnClickListener {
                TimeChange(adapterPosition, true)
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val product = productListFiltered!![position]
        holder.product_name.text = product.pname
        holder.product_desp.visibility = View.GONE
        // from_time must be non-null or binding throws; to_time is not checked, and Kotlin string
        // concatenation writes a null one as the text null.
        holder.from_time.text = "From - " + product.from_time!!
        holder.to_time.text = "To - " + product.to_time

        // A full URL is loaded as is; anything else is treated as a path and prefixed with
        // Appconstands.imageDomain, so "p1.jpg" becomes imageDomain + "p1.jpg". Both branches use
        // the app logo as placeholder and cache on disk.
        if (product.image!!.startsWith("http")) {
            Glide.with(context).load(product.image).centerCrop().placeholder(R.mipmap.povalogo)
                .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().into(holder.productimage)
        } else {
            Glide.with(context).load(Appconstands.imageDomain + product.image).centerCrop()
                .placeholder(R.mipmap.povalogo).diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate().into(holder.productimage)
        }
        // Captures the bind-time position, which stays fixed until the row is bound again.
        holder.delete.setOnClickListener { allProductClickListner.onClick(position) }

        // The "1" test comes first, so a status containing both digits counts as on; a null status
        // or one with neither digit leaves the switch as the recycled view had it.
        if (product.status != null) {
            if (product.status!!.contains("1")) {
                holder.sw.isChecked = true
            } else if (product.status!!.contains("0")) {
                holder.sw.isChecked = false
            }
        }
        // Sends the opposite of the stored status, not the switch's own state. The switch goes
        // back to the stored status at once; the model changes only after the server reports
        // "Success", and the rebind then sets the switch from it. A null status sends nothing.
        holder.sw.setOnClickListener {
            holder.sw.isChecked = !holder.sw.isChecked
            if (product.status?.contains("1") == true) {
                status(product.pid!!, "0", true, position)
            } else if (product.status?.contains("0") == true) {
                status(product.pid!!, "1", true, position)
            }
        }
    }

    /**
     * Zero for a null or empty list, otherwise the list's size.
     */
    override fun getItemCount(): Int {
        var total = 0
        if (productListFiltered != null) {
            if (productListFiltered!!.size > 0) {
                total =productListFiltered!!.size
            }
        }
        return total
    }

    /**
     * Opens a dialog showing the stored times of the product at pos. Each time field opens a
     * 12-hour time picker, and Save sends both texts for that product id. statusProgress decides
     * whether a blocking progress dialog shows during the request; the row click passes true.
     */
    private fun TimeChange(pos: Int, statusProgress: Boolean) {
        // The product id is read once when the dialog opens, so Save targets that product even if
        // the list changes while the dialog is open.
        val pid = productListFiltered!![pos].pid!!
        val dialog = Dialog(context)
        dialog.setCancelable(true)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.timing_popup)
        val from_time = dialog.findViewById<TextView>(R.id.from_time)
        val to_time = dialog.findViewById<TextView>(R.id.to_time)

        from_time.text = productListFiltered!![pos].from_time
        to_time.text = productListFiltered!![pos].to_time

        from_time.setOnClickListener {
            // The picker starts at the current clock time, not at the stored from time.
            val calendar = Calendar.getInstance()
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)

            val timePickerDialog = TimePickerDialog(
                context, object : TimePickerDialog.OnTimeSetListener {
                override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                    Appconstands.forprint("from hourOfDay : $hourOfDay")
                    Appconstands.forprint("from minute : $minute")

                    var hour = hourOfDay.toString()
                    var min = minute.toString()
                    var format = "PM"

                    // Builds a zero-padded 12-hour text: 14:05 becomes 02:05 PM, 9:30 becomes
                    // 09:30 AM, 12:00 stays 12:00 PM, and 0:07 is first padded to 00 and then set
                    // to 12, giving 12:07 AM.
                    if (hourOfDay > 12) {
                        val hour1 = hourOfDay - 12
                        if (hour1 <= 9)
                            hour = "0" + hour1.toString()
                        else
                            hour = hour1.toString()
                    } else if (hourOfDay == 12)
                        format = "PM"
                    else
                        format = "AM"

                    if (hourOfDay <= 9)
                        hour = "0$hourOfDay"
                    if (min.toInt() <= 9)
                        min = "0$min"
                    if (hourOfDay == 0)
                        hour = 12.toString()

                    Appconstands.forprint("from : $hour:$min $format")

                    // Only the dialog's text changes here; the model is updated after a successful
                    // save.
                    from_time.text = "$hour:$min $format"
                }
            }, hour, minute, false
            )
            timePickerDialog.show()
        }
        to_time.setOnClickListener {
            val calendar = Calendar.getInstance()
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            val minute = calendar.get(Calendar.MINUTE)

            val timePickerDialog = TimePickerDialog(
                context, object : TimePickerDialog.OnTimeSetListener {
                override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {
                    Appconstands.forprint("to hourOfDay : $hourOfDay")
                    Appconstands.forprint("to minute : $minute")

                    var hour = hourOfDay.toString()
                    var min = minute.toString()
                    var format = "PM"

                    // Same conversion as the from picker, so 23:45 gives hour1 = 11 and the text
                    // 11:45 PM.
                    if (hourOfDay > 12) {
                        val hour1 = hourOfDay - 12
                        if (hour1 <= 9)
                            hour = "0" + hour1.toString()
                        else
                            hour = hour1.toString()
                    } else if (hourOfDay == 12)
                        format = "PM"
                    else
                        format = "AM"

                    if (hourOfDay <= 9)
                        hour = "0$hourOfDay"
                    if (min.toInt() <= 9)
                        min = "0$min"
                    if (hourOfDay == 0)
                        hour = 12.toString()

                    Appconstands.forprint("to : $hour:$min $format")
                    to_time.text = "$hour:$min $format"
                }
            }, hour, minute, false
            )
            timePickerDialog.show()
        }

        val cancel = dialog.findViewById<Button>(R.id.cancel)
        val save = dialog.findViewById<Button>(R.id.save)
        cancel.setOnClickListener { dialog.dismiss() }
        // The texts sent are whatever the two fields show, either the stored times or a newly
        // picked value.
        save.setOnClickListener {
            try {
                if (Appconstands.net_status(context)) {
                    // Created even when statusProgress is false, so the later dismiss calls always
                    // have an object to act on.
                    val mProgressDialog = ProgressDialog(context)
                    if (statusProgress) {
                        mProgressDialog.setMessage("Please wait...")
                        mProgressDialog.setCancelable(false)
                        mProgressDialog.show()
                    }
                    // The JSON object is only printed; the request passes pid and the two texts as
                    // separate arguments.
                    val jsonObject = JSONObject()
                    jsonObject.put("product_id", pid)
                    jsonObject.put("from_time", from_time.text.toString())
                    jsonObject.put("to_time", to_time.text.toString())
                    Appconstands.forprint("Product Schedule : $jsonObject")
                    val responseBodyCall = ApproveUtils.get.ProductSchedule(pid, from_time.text.toString(), to_time.text.toString())
                    responseBodyCall.enqueue(object : Callback<Resp> {
                        override fun onResponse(call: Call<Resp>, response: Response<Resp>) {
                            // The response body is forced non-null, and its message is shown
                            // whether or not the status is "Success".
                            Appconstands.forlog("pro sch responce", response.toString()); if (response.isSuccessful) {
                                val resp = response.body()
                                Appconstands.forprint(resp!!)
                                // Only an exact "Success" closes the dialog and copies the times
                                // into the model; any other status leaves the dialog open so the
                                // vendor can try again.
                                if (resp.status == "Success") {
                                    dialog.dismiss()
                                    productListFiltered!![pos].from_time = from_time.text.toString()
                                    productListFiltered!![pos].to_time = to_time.text.toString()
                                    notifyDataSetChanged()
                                }
                                Toast.makeText(context, resp.message!!, Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(context, response.toString(), Toast.LENGTH_LONG).show()
                            }
                            mProgressDialog.dismiss()
                        }

                        override fun onFailure(call: Call<Resp>, t: Throwable) {
                            Appconstands.forlog(OrderFragment.tags + " Fail response", t.toString())
                            // Failures whose text contains "time" get a generic network message;
                            // others show the throwable's own text.
                            if (t.toString().contains("time")) {
                                Toast.makeText(context, "Poor network connection", Toast.LENGTH_LONG).show()
                            } else {
                                Toast.makeText(context, t.toString(), Toast.LENGTH_LONG).show()
                            }
                            mProgressDialog.dismiss()
                        }
                    })
                } else {
                    Toast.makeText(context, "Check Your Network connection", Toast.LENGTH_SHORT).show()
                }
            } finally {
            }
        }

        dialog.show()
    }

    /**
     * Sends the new status check ("0" or "1" from the switch) for product_id and, on "Success",
     * stores it at pos so the rebind moves the switch. pos is the bind-time position passed from
     * onBindViewHolder.
     */
    private fun status(product_id: String, check: String, statusProgress: Boolean, pos: Int) {
        try {
            if (Appconstands.net_status(context)) {
                val mProgressDialog = ProgressDialog(context)
                if (statusProgress) {
                    mProgressDialog.setMessage("Please wait...")
                    mProgressDialog.setCancelable(false)
                    mProgressDialog.show()
                }
                val jsonObject = JSONObject()
                jsonObject.put("product_id", product_id)
                jsonObject.put("status", check)
                Appconstands.forprint("product status : $jsonObject")
                val responseBodyCall = ApproveUtils.get.ProductStatus(product_id, check)
                responseBodyCall.enqueue(object : Callback<Resp> {
                    override fun onResponse(
                        call: Call<Resp>, response: Response<Resp>
                    ) {
                        Appconstands.forlog("pro sts responce",response.toString());if (response.isSuccessful) {
                            val resp = response.body()
                            Appconstands.forprint(resp!!)
                            // A status other than "Success" leaves the model, and so the switch,
                            // unchanged.
                            if (resp.status.equals("Success")) {
                                productListFiltered!![pos].status = check
                                notifyDataSetChanged()
                            }
                            Toast.makeText(context, resp.message!!, Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(context, response.toString(), Toast.LENGTH_LONG).show()
                        }
                        // Dismissed after every response, successful or not, and in onFailure, so
                        // the non-cancelable dialog closes once the call ends either way.
                        mProgressDialog.dismiss()
                    }

                    override fun onFailure(call: Call<Resp>, t: Throwable) {
                        Appconstands.forlog(OrderFragment.tags + " Fail response", t.toString())
                        if (t.toString().contains("time")) {
                            Toast.makeText(context, "Poor network connection", Toast.LENGTH_LONG).show()
                        } else {
                            Toast.makeText(context, t.toString(), Toast.LENGTH_LONG).show()
                        }
                        mProgressDialog.dismiss()
                    }
                })
            } else {
                Toast.makeText(context, "Check Your Network connection", Toast.LENGTH_SHORT).show()
            }
        } finally {

        }
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            /**
             * An empty constraint matches every product because every string contains the empty
             * string.
             */
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val results = FilterResults()
                val filterd_list = ArrayList<NewAllProductModel>()

                if (orig == null) {
                    orig = productListFiltered
                }

                if (orig != null && orig!!.size > 0) {
                    for (g in orig!!) {
                        // Product names and the constraint are both lowercased before matching.
                        // If the name doesn't match, the pid is tried as a plain substring.
                        if (g.pname!!.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filterd_list.add(g)
                        } else if (g.pid!!.contains(constraint.toString())) {
                            filterd_list.add(g)
                        }
                    }
                }
                // An empty or null snapshot yields an empty list.
                results.values = filterd_list
                return results
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Replaces the reference instead of copying into the list, which is why orig keeps
                // pointing at the first list.
                productListFiltered = results.values as ArrayList<NewAllProductModel>
                notifyDataSetChanged()
            }
        }
    }

    /**
     * Refills productListFiltered in place from searchList, lowercasing with the device locale; an
     * empty query restores all of searchList. Unlike the Filter it matches names only, not pids,
     * and runs on the calling thread. It returns true in every case.
     */
    fun filterProductName(charText: String): Boolean {
        val charText = charText.toLowerCase(Locale.getDefault())
        // Clearing and adding change the list object itself, so anything holding the same
        // reference sees the change.
        productListFiltered!!.clear()
        if (charText.length == 0) {

            productListFiltered!!.addAll(searchList)
        } else {
            for (i in searchList.indices) {
                if (searchList[i].pname!!.toLowerCase(Locale.getDefault()).contains(charText)) {
                    productListFiltered!!.add(searchList[i])
                }
            }
        }
        notifyDataSetChanged()
        return true
    }
}
