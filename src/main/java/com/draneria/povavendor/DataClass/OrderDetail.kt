/*
 * Carries one order between a server reply and the order screens. Every field is nullable, and
 * most are kept as text exactly as sent.
 */
package com.draneria.povavendor.DataClass

import com.draneria.povavendor.retrofit.Resp
import org.json.JSONArray

/**
 * One order as the lists show it. The screens set some fields through setX and read and write the
 * others directly, so each field is a plain JVM field beside the setters called.
 */
class OrderDetail {
    /**
     * JvmField exposes the field itself with no generated getter or setter, which keeps the
     * explicit setX functions below from clashing with generated accessors of the same name.
     */
    @JvmField var id: String? = null
    @JvmField var name: String? = null
    @JvmField var loc: String? = null
    @JvmField var price: String? = null
    @JvmField var subtotal: String? = null
    @JvmField var delivery: String? = null
    /**
     * Holds the status name, such as "Pending" or "Packed", which picks the badge a list row
     * shows.
     */
    @JvmField var deliver_sts: String? = null
    @JvmField var discount: String? = null
    @JvmField var items: String? = null
    @JvmField var dateandtime: String? = null
    /**
     * The items as raw JSON, unlike order_details, which holds them already parsed into OrderItem.
     */
    @JvmField var details: JSONArray? = null
    @JvmField var order_details: List<Resp.OrderItem>? = null
    @JvmField var shopnm: String? = null
    @JvmField var shoploc: String? = null
    @JvmField var adrs_type: String? = null
    @JvmField var coupon_code: String? = null
    @JvmField var adrs: String? = null
    @JvmField var ven_lat: String? = null
    @JvmField var ven_lng: String? = null
    @JvmField var user_lat: String? = null
    @JvmField var user_lng: String? = null
    @JvmField var user_nm: String? = null
    @JvmField var user_mobile: String? = null
    @JvmField var payment_mode: String? = null
    @JvmField var assigned_id: String? = null
    @JvmField var assigned_name: String? = null

    /**
     * Each setter only assigns; nothing is validated or converted, and null passes straight
     * through.
     */
    fun setId(id: String?) { this.id = id }
    fun setName(name: String?) { this.name = name }
    fun setLoc(loc: String?) { this.loc = loc }
    fun setPrice(price: String?) { this.price = price }
    fun setSubtotal(subtotal: String?) { this.subtotal = subtotal }
    fun setDelivery(delivery: String?) { this.delivery = delivery }
    fun setDeliver_sts(deliver_sts: String?) { this.deliver_sts = deliver_sts }
    fun setDiscount(discount: String?) { this.discount = discount }
    fun setItems(items: String?) { this.items = items }
    fun setDateandtime(dateandtime: String?) { this.dateandtime = dateandtime }
    fun setDetails(details: JSONArray?) { this.details = details }
}
