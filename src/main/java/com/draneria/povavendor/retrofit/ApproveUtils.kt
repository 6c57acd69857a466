/*
 * Holds the single Retrofit client for usr. It is built when ApproveUtils is first used, and Gson
 * turns every reply into a Resp.
 */
package com.draneria.povavendor.retrofit

import android.os.Handler
import android.os.Looper

import com.draneria.povavendor.Common.Appconstands

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApproveUtils {
    /**
     * Built once on the server's address; answers come back on the main thread, as the screens
     * that read them expect.
     */
    val get: usr = Retrofit.Builder()
        .baseUrl(Appconstands.domain)
        .addConverterFactory(GsonConverterFactory.create())
        .callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
        .build()
        .create(usr::class.java)
}
