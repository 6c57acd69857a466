/*
 * Wraps the app's default SharedPreferences to hold the login flag, token, vendor profile,
 * maintenance and service flags, and status, and also offers a connectivity check. Each setter
 * writes through an editor and commits at once, and the getters read the same keys back with an
 * empty string, false or 0 as the default. setVendor and editVendor both write the id key that
 * userid and getvendor_id read. clear wipes every key, the login flag and token included.
 */
package com.draneria.povavendor.Common

import android.content.Context
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.preference.PreferenceManager

class Utils(internal var _context: Context) {

    /**
     * This is the same default store that the getters reopen through PreferenceManager, so writes
     * and reads always use one preferences file.
     */
    internal var sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(_context)

    fun isConnectingToInternet(): Boolean {
        val connectivity = _context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = connectivity.allNetworkInfo

        // Returns true as soon as any network reports CONNECTED, for example Wi-Fi disconnected
        // with mobile connected; a null array gives false.
        return info?.any { it.state == NetworkInfo.State.CONNECTED } ?: false
    }

    fun savePreferences(string: String, value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(string, value)
        // commit writes synchronously on the calling thread, so a value is on disk before this
        // method returns.
        editor.commit()
    }

    fun clear() {
        val editor = sharedPreferences.edit()
        // After this, login returns false and each getter returns its default until new values are
        // saved.
        editor.clear()
        editor.commit()
    }

    fun login(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(_context).getBoolean("login", false)
    }

    fun setLogin(t: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean("login", t)
        editor.commit()
    }

    fun userid(): String {
        // The non-null default makes getString return a value when the key is missing, which is
        // why the !! assertion holds here.
        return PreferenceManager.getDefaultSharedPreferences(_context).getString("id", "")!!
    }

    fun name(): String {
        return PreferenceManager.getDefaultSharedPreferences(_context).getString("name", "")!!
    }

    fun mobile(): String {
        return PreferenceManager.getDefaultSharedPreferences(_context).getString("mobile", "")!!
    }

    fun email(): String {
        return PreferenceManager.getDefaultSharedPreferences(_context).getString("email", "")!!
    }

    /**
     * Stores the full vendor profile; type and status are later read by getvendor_type and
     * getStatus.
     */
    fun setVendor(
        id: String,
        shop_name: String,
        name: String,
        mobile: String,
        email: String,
        type: String,
        status : Int
    ) {
        val editor = sharedPreferences.edit()

        editor.putString("id", id)
        editor.putString("shop_name", shop_name)
        editor.putString("name", name)
        editor.putString("mobile", mobile)
        editor.putString("email", email)
        editor.putString("type", type)
        editor.putInt("status", status)

        editor.commit()
    }

    /**
     * Writes the same fields as setVendor except type and status, which keep their earlier stored
     * values.
     */
    fun editVendor(
        id: String,
        shop_name: String,
        name: String,
        mobile: String,
        email: String
    ) {
        val editor = sharedPreferences.edit()

        editor.putString("id", id)
        editor.putString("shop_name", shop_name)
        editor.putString("name", name)
        editor.putString("mobile", mobile)
        editor.putString("email", email)

        editor.commit()
    }

    fun setToken(t: String) {
        val editor = sharedPreferences.edit()
        editor.putString("token", t)
        editor.commit()
    }

    fun getToken(): String {
        return PreferenceManager.getDefaultSharedPreferences(_context).getString("token", "")!!
    }

    fun getvendor_id(): String {
        return PreferenceManager.getDefaultSharedPreferences(_context).getString("id", "")!!
    }

    fun getvendor_nm(): String {
        return PreferenceManager.getDefaultSharedPreferences(_context).getString("shop_name", "")!!
    }

    fun getvendor_type(): String {
        return PreferenceManager.getDefaultSharedPreferences(_context).getString("type", "")!!
    }

    /**
     * Reads any string key, so getValue with shop_name gives the same result as getvendor_nm.
     */
    fun getValue(str: String): String {
        return PreferenceManager.getDefaultSharedPreferences(_context).getString(str, "")!!
    }

    fun setMaintenance(t: String) {
        val editor = sharedPreferences.edit()
        editor.putString("maintenance", t)
        editor.commit()
    }

    fun Maintenance(): String {
        return PreferenceManager.getDefaultSharedPreferences(_context).getString("maintenance", "")!!
    }

    fun setServiceState(b : Boolean){
        val editor = sharedPreferences.edit()
        editor.putBoolean("service", b)
        editor.commit()
    }

    fun getServiceState(): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(_context).getBoolean("service", false)
    }

    fun setStatus(t: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt("status", t)
        editor.commit()
    }

    /**
     * Returns 0 until setVendor or setStatus has stored a status.
     */
    fun getStatus(): Int {
        return PreferenceManager.getDefaultSharedPreferences(_context).getInt("status", 0)
    }
}
