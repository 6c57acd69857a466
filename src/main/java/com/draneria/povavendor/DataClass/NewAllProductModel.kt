/*
 * Row model that Dashboard builds per product, with missing server fields already turned into
 * empty strings.
 */
package com.draneria.povavendor.DataClass

/**
 * One of the vendor's products; status is "1" when it is switched on and "0" when off.
 */
class NewAllProductModel {
    var pid: String? = null
    var pname: String? = null
    var image: String? = null
    var from_time: String? = null
    var to_time: String? = null
    var status: String? = null
}
