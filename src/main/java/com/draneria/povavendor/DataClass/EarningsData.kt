/*
 * Nullable holder for one earnings reply; every value, amounts and dates included, stays text, so
 * callers must format or parse it themselves.
 */
package com.draneria.povavendor.DataClass

/**
 * The vendor's totals from the last earnings answer; amounts stay unparsed text.
 */
class EarningsData {
    var id: String? = null
    var vendor: String? = null
    var address: String? = null
    var tot_amt: String? = null
    var admin: String? = null
    var delivery: String? = null
    var tot_revenue: String? = null
    var paid: String? = null
    var balance: String? = null
    var min_amount: String? = null
    var end: String? = null
    var end_date: String? = null
}
