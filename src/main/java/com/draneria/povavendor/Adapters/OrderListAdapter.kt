/*
 * Shows orders as cards in a RecyclerView list. onCreateViewHolder inflates the order row layout,
 * and DataObjectHolder looks up its views once and listens for clicks on the whole row.
 * onBindViewHolder fills those views from the OrderDetail at each position, shows one status badge
 * and animates it, and calls the bottom-reached listener when the last row is bound. Row clicks go
 * to OnItemClickListener with the row's adapter position. The adapter keeps the list it is given
 * rather than a copy, so item count and binding follow whatever the caller puts in that list.
 */
package com.draneria.povavendor.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.draneria.povavendor.Common.Appconstands
import com.draneria.povavendor.DataClass.OrderDetail
import com.draneria.povavendor.R
import com.romainpiel.shimmer.Shimmer
import com.romainpiel.shimmer.ShimmerTextView

import java.text.SimpleDateFormat
import java.util.ArrayList

class OrderListAdapter : RecyclerView.Adapter<OrderListAdapter.DataObjectHolder> {
    val context: Context
    internal var resource = 0
    private val items: ArrayList<OrderDetail>
    private val listener: OnItemClickListener
    private var onBottomReachedListener: OnBottomReachedListener


    constructor(
        context: Context,
        items: ArrayList<OrderDetail>,
        listener: OnItemClickListener,
        onBottomReachedListener: OnBottomReachedListener
    ) {
        this.context = context
        this.items = items
        this.listener = listener
        this.onBottomReachedListener = onBottomReachedListener
    }
    /**
     * Replaces the bottom-reached listener passed to the constructor; later binds of the last row
     * call the new one.
     */
    fun OnBottomReachedListener(onBottomReachedListener: OnBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener
    }

    /**
     * Receives the position of the last row, which is items.size - 1, each time that row is bound.
     */
    interface OnBottomReachedListener {
        fun onBottomReached(position: Int)
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DataObjectHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.order_list_adapter, parent, false)
        return DataObjectHolder(view)
    }


    override fun onBindViewHolder(holder: DataObjectHolder, position: Int) {


        // Each bind makes a new Shimmer, starts it on the order id, and then starts it again on
        // whichever status badge becomes visible.
        val shimmer = Shimmer()
        shimmer.start(holder.orderid)

        // Rows are recycled, so every badge is hidden first; if deliver_sts matches none of the
        // branches below, no badge is shown.
        holder.pending.setVisibility(View.GONE)
        holder.received.setVisibility(View.GONE)
        holder.deliverd.setVisibility(View.GONE)
        holder.packed.setVisibility(View.GONE)
        holder.decline.setVisibility(View.GONE)

        holder.nm.setText(items[position].name)
        holder.loc.setText(items[position].loc)
        // The price text is prefixed with Appconstands.rupees; the total at the tot view is built
        // the same way from the same field.
        holder.price.setText(Appconstands.rupees+items[position].price)
        holder.items.setText(items[position].items)
        holder.orderid.setText("ORDER #"+items[position].id)
        // dateandtime is treated as a count of seconds and multiplied by 1000 to get milliseconds
        // for SimpleDateFormat, for example "1700000000" becomes 1700000000000. A non-numeric
        // value makes toLong throw. An empty or null value clears the text so a recycled row shows
        // no old date.
        if(!items.get(position).dateandtime.isNullOrEmpty()){
            var sdff =  SimpleDateFormat("MMM dd, h.mm a")
            var datefrm = sdff.format(items.get(position).dateandtime!!.toLong()*1000)
            holder.dt.setText(datefrm)
        }else{
            holder.dt.setText("")
        }
        // Same timestamp in a second pattern, day-month-year with a 12-hour time, for the datetime
        // view.
        if(!items.get(position).dateandtime.isNullOrEmpty()){
            var sdff =  SimpleDateFormat("d-M-yyyy h:mm a")
            var datefrm = sdff.format(items.get(position).dateandtime!!.toLong()*1000)
            holder.datetime.setText(datefrm)
        }else{
            holder.datetime.setText("")
        }

        // order_details must not be null here, because !! throws if it is; a list of 3 entries
        // shows "(3)".
        holder.itemscount.setText("("+items.get(position).order_details!!.size+")")
        holder.tot.setText(Appconstands.rupees+items.get(position).price)

        holder.paymode.setText(items.get(position).payment_mode)
        // Both branches set the row's visibility because the holder may still carry the state from
        // an earlier order.
        if(items.get(position).assigned_name.isNullOrEmpty()){
            holder.assign_lay.visibility = View.GONE
        }else{
            holder.assign.setText(items.get(position).assigned_name)
            holder.assign_lay.visibility = View.VISIBLE

        }
        // Status matching is exact and case-sensitive; "Processing" is the status that reveals the
        // received badge.
        if(items.get(position).deliver_sts == "Pending"){
            holder.pending.setVisibility(View.VISIBLE)
            holder.received.setVisibility(View.GONE)
            holder.deliverd.setVisibility(View.GONE)
            holder.packed.setVisibility(View.GONE)
            holder.decline.setVisibility(View.GONE)
            shimmer.start(holder.pending)

        }else if(items.get(position).deliver_sts == "Packed"){
            holder.pending.setVisibility(View.GONE)
            holder.received.setVisibility(View.GONE)
            holder.deliverd.setVisibility(View.GONE)
            holder.packed.setVisibility(View.VISIBLE)
            holder.decline.setVisibility(View.GONE)
            shimmer.start(holder.packed)

        }else if(items.get(position).deliver_sts == "Delivered"){

            holder.deliverd.setVisibility(View.VISIBLE)
            holder.received.setVisibility(View.GONE)
            holder.packed.setVisibility(View.GONE)
            holder.decline.setVisibility(View.GONE)
            holder.pending.setVisibility(View.GONE)
            shimmer.start(holder.deliverd)

        }else if(items.get(position).deliver_sts == "Declined"){

            holder.pending.setVisibility(View.GONE)
            holder.received.setVisibility(View.GONE)
            holder.deliverd.setVisibility(View.GONE)
            holder.packed.setVisibility(View.GONE)
            holder.decline.setVisibility(View.VISIBLE)
            shimmer.start(holder.decline)

        }else if(items.get(position).deliver_sts == "Processing"){

            holder.deliverd.setVisibility(View.GONE)
            holder.pending.setVisibility(View.GONE)
            holder.packed.setVisibility(View.GONE)
            holder.decline.setVisibility(View.GONE)
            holder.received.setVisibility(View.VISIBLE)
            shimmer.start(holder.received)

        }

        // This fires whenever the last row is bound, including rebinding after scrolling back, so
        // the listener may be called more than once for the same position.
        if (position == items.size - 1) {
            onBottomReachedListener.onBottomReached(position)
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
    interface OnItemClickListener {
        fun OnItemClick(view: View?, position: Int, viewType: Int)
    }

    /**
     * Holds references to every view in a row so binding does not search the layout again, and
     * handles clicks on the row itself.
     */
    inner class DataObjectHolder : RecyclerView.ViewHolder, View.OnClickListener {
        internal var nm: TextView
        internal var loc:TextView
        internal var price:TextView
        internal var items:TextView
        internal var dt:TextView
        internal var assign_lay:LinearLayout
        internal var assign:TextView
        internal var pending: ShimmerTextView
        internal var received: ShimmerTextView
        internal var deliverd: ShimmerTextView
        internal var packed: ShimmerTextView
        internal var decline: ShimmerTextView
        internal var orderid: ShimmerTextView
        internal var datetime: TextView
        internal var itemscount: TextView
        internal var tot: TextView
        internal var paymode: TextView



        constructor(itemView: View) : super(itemView) {
            nm=itemView.findViewById(R.id.nm)
            loc=itemView.findViewById(R.id.loc)
            price=itemView.findViewById(R.id.price)
            items=itemView.findViewById(R.id.items)
            dt=itemView.findViewById(R.id.dt)
            assign_lay=itemView.findViewById(R.id.assign_lay)
            assign=itemView.findViewById(R.id.assign)
            pending =itemView.findViewById(R.id.pending)
            received =itemView.findViewById(R.id.received)
            deliverd =itemView.findViewById(R.id.deliverd)
            packed =itemView.findViewById(R.id.packed)
            decline =itemView.findViewById(R.id.decline)
            orderid =itemView.findViewById(R.id.orderid)
            datetime =itemView.findViewById(R.id.datetime)
            itemscount =itemView.findViewById(R.id.itemscount)
            tot =itemView.findViewById(R.id.tot)
            paymode =itemView.findViewById(R.id.paymode)


            // The holder is the row's click listener, so a tap anywhere on the item view reaches
            // onClick.
            itemView.setOnClickListener(this)
        }

        /**
         * adapterPosition is read at click time, so it follows changes to the list since the row
         * was bound. Any exception thrown from the listener call is caught here and not passed on.
         */
        override fun onClick(v: View) {


            try {
                listener.OnItemClick(v, adapterPosition, ITEM_CONTENT_VIEW_TYPE)
            } catch (e: Exception) {
            }
        }
    }
    companion object {
        /**
         * This value is passed as viewType on every row click.
         */
        internal val ITEM_CONTENT_VIEW_TYPE = 1
    }
}
