/*
 * Adapts the status list to a Spinner so that the closed view and each drop-down row show the
 * entry's name instead of ArrayAdapter's default toString text.
 */
package com.draneria.povavendor.Adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.draneria.booking.DataClass.SpinnerPojo

/**
 * Shows each status by its name, in the spinner and in its drop-down; layout is a TextView.
 */
class SpinAdapter(context: Context, private val layout: Int, private val values: ArrayList<SpinnerPojo>) :
    ArrayAdapter<SpinnerPojo>(context, layout, values) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses convertView when one is given; the cast holds only while the root of layout is a
        // TextView.
        val label = (convertView ?: LayoutInflater.from(context).inflate(layout, parent, false)) as TextView
        label.text = values[position].name
        return label
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        // Drop-down rows reuse getView, so both views look the same.
        return getView(position, convertView, parent)
    }
}
