/*
 * Gson target for the server's replies. Gson leaves any field that the JSON lacks as null and
 * ignores keys the class lacks. That lets one flat Item class serve every call, so each caller
 * reads only the fields its own call fills.
 */
package com.draneria.povavendor.retrofit

/**
 * Every answer of the shop's server: status "Success" or another word, a message to show, and the
 * items asked for. An item carries whichever of these fields its call fills.
 */
class Resp {
    /**
     * Compared with the exact word "Success"; any other value, null included, takes the failure
     * path, where message is shown.
     */
    var status: String? = null
    var message: String? = null
    /**
     * Stays null when a reply carries no such array.
     */
    var response: List<Item>? = null

    class Item {
        // vendor (Otp)
        var id: String? = null
        var shop_name: String? = null
        var owner: String? = null
        var email: String? = null
        var mobile: String? = null
        var type: String? = null
        var display: String? = null
        // order status (Order_status), product on/off (vendor products)
        var status: String? = null
        // order (Orders)
        var vid: String? = null
        var location: String? = null
        var subtotal: String? = null
        var discount: String? = null
        var tmstp: String? = null
        var delivery: String? = null
        var ven_address: String? = null
        var user_address: String? = null
        var order_status: String? = null
        var user_type: String? = null
        var datetime: String? = null
        var coupon_code: String? = null
        var total: String? = null
        var ven_lat: String? = null
        var ven_lng: String? = null
        var user_lat: String? = null
        var user_lng: String? = null
        var payment_mode: String? = null
        var assigned_id: String? = null
        var assigned_name: String? = null
        /**
         * Gson parses this nested array from the same reply into OrderItem objects.
         */
        var order_details: List<OrderItem>? = null
        // earnings (getEarnings)
        var vendor_2: String? = null
        var adrs: String? = null
        var tot_amt: String? = null
        var admin: String? = null
        var tot_revenue: String? = null
        var paid: String? = null
        var balance: String? = null
        var min_amount: String? = null
        var end: String? = null
        var end_date: String? = null
        // payout (getPayouts)
        var bank: String? = null
        var req_date: String? = null
        var rece_date: String? = null
        var rec_amt: String? = null
        // product (vendor products)
        var pid: String? = null
        var pname: String? = null
        var image: String? = null
        var from_time: String? = null
        var to_time: String? = null
    }

    /**
     * One line of an order: product, quantity, unit and prices, all kept as text.
     */
    class OrderItem {
        var product: String? = null
        var qty: String? = null
        var mesure: String? = null
        var price: String? = null
        var total: String? = null
    }
}
