/*
 * Checks and requests five runtime permissions (internet, network state, notification policy, fine
 * and coarse location) for the wrapped activity. CheckingPermissionIsEnabledOrNot reports whether
 * all five are already granted, and RequestMultiplePermission asks the user for the same five at
 * once. The answer is delivered to the activity's onRequestPermissionsResult, tagged with
 * RequestPermissionCode.
 */
package com.draneria.povavendor.Common

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

class Permission (internal var activity: Activity) {

    /**
     * Passed with the request so the activity's result callback can tell this permission request
     * apart from others it receives.
     */
    internal val RequestPermissionCode = 7

    internal fun CheckingPermissionIsEnabledOrNot(): Boolean {

        val FirstPermissionResult = ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.INTERNET
        )

        val SecondPermissionResult = ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.ACCESS_NETWORK_STATE
        )

        val thirdPermissionResult = ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.ACCESS_NOTIFICATION_POLICY
        )

        val fourthPermissionResult = ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        val fivethPermissionResult = ContextCompat.checkSelfPermission(
            activity,
            Manifest.permission.ACCESS_COARSE_LOCATION
        )
        // True only when every one of the five checks is PERMISSION_GRANTED; a single denied
        // permission makes the whole result false.
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SecondPermissionResult == PackageManager.PERMISSION_GRANTED &&
                thirdPermissionResult == PackageManager.PERMISSION_GRANTED &&
                fourthPermissionResult == PackageManager.PERMISSION_GRANTED &&
                fivethPermissionResult == PackageManager.PERMISSION_GRANTED
    }

     /**
      * Requests the same five permissions that the check above tests, so the two lists must be
      * kept identical or a full grant here could still fail the check.
      */
     internal fun RequestMultiplePermission() {

         ActivityCompat.requestPermissions(
            activity, arrayOf(
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION),
                RequestPermissionCode
        )
    }
}
