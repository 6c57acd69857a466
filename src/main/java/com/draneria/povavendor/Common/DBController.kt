package com.draneria.povavendor.Common

import android.content.Context

/**
 * The screens make one with their context; nothing reads or writes a database yet, so it holds
 * no schema.
 */
class DBController(internal var context: Context)
