/*
 * Turns a list of Payouts into RecyclerView rows. onCreateViewHolder inflates payout_item through
 * the activity, the ViewHolder finds its six TextViews once, and onBindViewHolder copies one entry
 * into them by position. The adapter keeps the caller's list object itself, so changes to that
 * list show only after the owner notifies the adapter.
 */
package com.draneria.povavendor.Adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.draneria.povavendor.Common.Appconstands
import com.draneria.povavendor.DataClass.Payouts
import com.draneria.povavendor.R

/**
 * One row a payout: its id, bank, the requested date and amount, and the received date and amount.
 */
class PayoutAdapter(val activity: Activity, private val items: ArrayList<Payouts>) :
    RecyclerView.Adapter<PayoutAdapter.ViewHolder>() {

    /**
     * Looks each view up once per inflated row, so rebinding a recycled row does no findViewById
     * calls.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val id: TextView = itemView.findViewById(R.id.pay_id)
        val bank: TextView = itemView.findViewById(R.id.bank)
        val req_date: TextView = itemView.findViewById(R.id.req_date)
        val tot_amt: TextView = itemView.findViewById(R.id.tot_amt)
        val rece_date: TextView = itemView.findViewById(R.id.rece_date)
        val rec_amt: TextView = itemView.findViewById(R.id.rec_amt)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(activity).inflate(R.layout.payout_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val payout = items[position]
        holder.id.text = payout.id
        holder.bank.text = payout.bank
        holder.req_date.text = payout.req_date
        holder.tot_amt.text = Appconstands.rupees + payout.tot_amt
        holder.rece_date.text = payout.rece_date
        // A payout with no received amount leaves the field blank instead of showing the rupee
        // sign alone; "500" becomes "₹ 500".
        holder.rec_amt.text = if (payout.rec_amt.isNullOrEmpty()) "" else Appconstands.rupees + payout.rec_amt
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
