/*
 * Shows the signed-in vendor's products and links to the other screens. onCreate requests any
 * missing permissions, wires the adapter over two lists, sends search text to
 * adapter.filterProductName, and fetches the products only when the device is online. getProducts
 * and onClick each show a fresh non-cancellable loader, call the server through ApproveUtils, and
 * handle the answer on the main thread. Network failures go to failed, which dismisses whichever
 * loader pDialog holds last. The adapter calls back onClick with a row's position in its filtered
 * list.
 */
package com.draneria.povavendor

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.draneria.povavendor.Adapters.AllProductsAdapter
import com.draneria.povavendor.Common.Appconstands
import com.draneria.povavendor.Common.Permission
import com.draneria.povavendor.Common.Utils
import com.draneria.povavendor.DataClass.NewAllProductModel
import com.draneria.povavendor.retrofit.ApproveUtils
import com.draneria.povavendor.retrofit.Resp

import kotlinx.android.synthetic.main.activity_dashboard.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The vendor's products, switched, re-timed, searched and deleted through AllProductsAdapter, and the
 * ways to orders, earnings and payouts.
 */
class Dashboard : AppCompatActivity(), AllProductsAdapter.AllProductClickListner {
    val tag = "Dashboard"
    val activity = this@Dashboard
    lateinit var utils: Utils
    lateinit var pDialog: Dialog
    lateinit var adapter: AllProductsAdapter
    // Two lists, as filterProductName refills the shown one from the full searchList.
    var productList = ArrayList<NewAllProductModel>()
    var searchList = ArrayList<NewAllProductModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Appconstands.changeStatusBarColor(this, R.color.statusbar)
        setContentView(R.layout.activity_dashboard)
        utils = Utils(activity)
        pDialog = Dialog(activity)

        val permission = Permission(activity)
        // Asks only when CheckingPermissionIsEnabledOrNot reports a permission missing, so a fully
        // granted device sees no request.
        if (!permission.CheckingPermissionIsEnabledOrNot()) {
            permission.RequestMultiplePermission()
        }

        // activity is passed twice, as context and as the click listener; the lists are the same
        // objects getProducts fills, so notifyDataSetChanged is enough to show new items.
        adapter = AllProductsAdapter(activity, productList, searchList, activity)
        products.adapter = adapter
        search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, so clearing the field gives filterProductName an empty
                // string again.
                adapter.filterProductName(s.toString())
            }
        })

        orders.setOnClickListener { startActivity(Intent(activity, OrderActivity::class.java)) }
        earnings.setOnClickListener { startActivity(Intent(activity, Earnings::class.java)) }
        payouts.setOnClickListener { startActivity(Intent(activity, PayoutReport::class.java)) }

        // Offline, only a toast appears and nothing is fetched, so the list stays empty.
        if (Appconstands.net_status(activity)) {
            getProducts()
        } else {
            Toast.makeText(activity, "Check Your Network Connection", Toast.LENGTH_SHORT).show()
        }
    }

    fun getProducts() {
        // A new Dialog each time, because loading_show calls requestWindowFeature, which must come
        // before a dialog's content is set.
        pDialog = Dialog(activity)
        Appconstands.loading_show(activity, pDialog).show()
        ApproveUtils.get.Products(utils.getvendor_id()).enqueue(object : Callback<Resp> {
            override fun onResponse(call: Call<Resp>, response: Response<Resp>) {
                Appconstands.forlog("$tag responce", response.toString())
                if (response.isSuccessful) {
                    // A successful HTTP answer is taken to carry a body; status then decides
                    // between filling the lists and showing the server's message.
                    val resp = response.body()!!
                    if (resp.status == "Success") {
                        // Appends to what the lists already hold; missing fields become empty
                        // strings through orEmpty.
                        for (each in resp.response!!) {
                            val product = NewAllProductModel()
                            product.pid = each.pid.orEmpty()
                            product.pname = each.pname.orEmpty()
                            product.image = each.image.orEmpty()
                            product.from_time = each.from_time.orEmpty()
                            product.to_time = each.to_time.orEmpty()
                            product.status = each.status.orEmpty()
                            // Both lists get the same object, so the row removed later by
                            // reference matches in each.
                            productList.add(product)
                            searchList.add(product)
                        }
                        adapter.notifyDataSetChanged()
                    } else {
                        Toast.makeText(activity, resp.message, Toast.LENGTH_LONG).show()
                    }
                } else {
                    Toast.makeText(activity, response.toString(), Toast.LENGTH_LONG).show()
                }
                // Dismissed on every delivered answer, whatever its status; transport failures
                // dismiss in failed instead.
                pDialog.dismiss()
            }

            override fun onFailure(call: Call<Resp>, t: Throwable) = failed(t)
        })
    }

    /**
     * The row's delete icon: deletes that product on the server, then drops it from both lists.
     */
    override fun onClick(position: Int) {
        // position indexes the filtered list the user sees, not productList, so a row in a
        // narrowed search still maps to its own product.
        val product = adapter.productListFiltered!![position]
        pDialog = Dialog(activity)
        Appconstands.loading_show(activity, pDialog).show()
        ApproveUtils.get.ProductDelete(product.pid!!).enqueue(object : Callback<Resp> {
            override fun onResponse(call: Call<Resp>, response: Response<Resp>) {
                Appconstands.forlog("$tag responce", response.toString())
                if (response.isSuccessful) {
                    val resp = response.body()!!
                    if (resp.status == "Success") {
                        // Removed by object from the shown list and from searchList, the full list
                        // filterProductName refills from; on any other status nothing is removed.
                        adapter.productListFiltered!!.remove(product)
                        searchList.remove(product)
                        adapter.notifyDataSetChanged()
                    }
                    // The server's message is shown whether or not the delete succeeded.
                    Toast.makeText(activity, resp.message, Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(activity, response.toString(), Toast.LENGTH_LONG).show()
                }
                pDialog.dismiss()
            }

            override fun onFailure(call: Call<Resp>, t: Throwable) = failed(t)
        })
    }

    /**
     * Shared by both calls; it dismisses the dialog of the latest request, since pDialog is
     * replaced on each one.
     */
    private fun failed(t: Throwable) {
        Appconstands.forlog("$tag Fail response", t.toString())
        Toast.makeText(activity, t.toString(), Toast.LENGTH_LONG).show()
        pDialog.dismiss()
    }
}
