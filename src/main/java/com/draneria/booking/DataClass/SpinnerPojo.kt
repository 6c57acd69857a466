/*
 * Plain holder that SpinAdapter labels by its name field.
 */
package com.draneria.booking.DataClass

/**
 * One order status as the server lists it: its id, sent back on an update, and its name, shown.
 */
class SpinnerPojo {
    var id: String? = null
    var name: String? = null
}
