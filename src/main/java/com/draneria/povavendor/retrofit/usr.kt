/*
 * Declares the server's endpoints for Retrofit. Each method posts a form to a path under the base
 * address and returns a Call<Resp>; the caller either enqueues it or, as the tests do, executes
 * it. The Field values are the form keys the server reads. A Kotlin parameter can be renamed
 * freely, but changing a Field string changes the request.
 */
package com.draneria.povavendor.retrofit

import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

/**
 * The shop server's calls; form fields are named as the JSON each caller logs beside its call.
 */
interface usr {
    @FormUrlEncoded
    @POST("otp")
    fun Otp(
        @Field("api") api: String,
        @Field("mobile") mobile: String,
        @Field("res_otp") res_otp: String,
        @Field("enter_otp") enter_otp: String,
        @Field("type") type: String
    ): Call<Resp>

    /**
     * The vendor id goes out as vid; Dashboard takes it from Utils.
     */
    @FormUrlEncoded
    @POST("products")
    fun Products(@Field("vid") vid: String): Call<Resp>

    @FormUrlEncoded
    @POST("product_delete")
    fun ProductDelete(@Field("product_id") product_id: String): Call<Resp>

    /**
     * status is the on/off flag as the product list holds it.
     */
    @FormUrlEncoded
    @POST("product_status")
    fun ProductStatus(@Field("product_id") product_id: String, @Field("status") status: String): Call<Resp>

    @FormUrlEncoded
    @POST("product_schedule")
    fun ProductSchedule(
        @Field("product_id") product_id: String,
        @Field("from_time") from_time: String,
        @Field("to_time") to_time: String
    ): Call<Resp>

    /**
     * No FormUrlEncoded here, since the call sends no fields, and Retrofit rejects a form-encoded
     * method that has no Field.
     */
    @POST("order_status")
    fun Order_status(): Call<Resp>

    /**
     * start is the offset of the first order to return; the order tabs page by setting it to the
     * number of rows they already hold.
     */
    @FormUrlEncoded
    @POST("orders")
    fun Orders(
        @Field("api") api: String,
        @Field("id") id: String,
        @Field("status") status: String,
        @Field("start") start: String
    ): Call<Resp>

    @FormUrlEncoded
    @POST("order_update")
    fun Order_update(
        @Field("api") api: String,
        @Field("vid") vid: String,
        @Field("id") id: String,
        @Field("status") status: String
    ): Call<Resp>

    @FormUrlEncoded
    @POST("earnings")
    fun getEarnings(@Field("vendor_id") vendor_id: String): Call<Resp>

    @FormUrlEncoded
    @POST("payout_request")
    fun getPayoutRequest(
        @Field("vid") vid: String,
        @Field("bank_name") bank_name: String,
        @Field("acc_no") acc_no: String,
        @Field("ifsc") ifsc: String,
        @Field("acc_holder_name") acc_holder_name: String,
        @Field("upi") upi: String,
        @Field("pay_amount") pay_amount: String,
        @Field("pay_id") pay_id: String
    ): Call<Resp>

    @FormUrlEncoded
    @POST("payouts")
    fun getPayouts(@Field("id") id: String, @Field("from") from: String, @Field("to") to: String): Call<Resp>
}
