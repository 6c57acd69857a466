/*
 * Grid that can report the full height of its content instead of scrolling inside itself.
 */
package com.draneria.povavendor.Common

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * A GridView that, with isExpanded set, measures all its rows, so it can sit inside a ScrollView.
 */
class ExpandableHeightGridView(context: Context, attrs: AttributeSet?) : GridView(context, attrs) {

    /**
     * Requests a new layout at once, so the new height rule applies without waiting.
     */
    var isExpanded = false
        set(value) {
            field = value
            requestLayout()
        }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (isExpanded) {
            // AT_MOST with Int.MAX_VALUE shr 2 (536870911), the largest size a MeasureSpec can
            // hold, lets the grid measure every row, and the result then fixes its layout height.
            val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
            super.onMeasure(widthMeasureSpec, expandSpec)
            layoutParams.height = measuredHeight
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
