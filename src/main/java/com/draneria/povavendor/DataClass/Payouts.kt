/*
 * Mutable holder for one payout record, whose nullable string fields all start as null.
 */
package com.draneria.povavendor.DataClass

class Payouts {
    var id: String? = null
    var bank: String? = null
    var req_date: String? = null
    var tot_amt: String? = null
    var rece_date:String? = null
    var rec_amt:String? = null
}
