// Stand-in for the EasyPermissions library (the served one needs AndroidX): checks and asks for
// runtime permissions through the Support Library, and runs the receivers' @AfterPermissionGranted
// method once all that were asked for are granted.
package pub.devrel.easypermissions

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat

object EasyPermissions {

    fun hasPermissions(context: Context, vararg perms: String): Boolean =
        perms.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }

    /** Asks the system for perms; the rationale is the system's to show here. */
    @Suppress("UNUSED_PARAMETER")
    fun requestPermissions(host: Activity, rationale: String, requestCode: Int, vararg perms: String) {
        ActivityCompat.requestPermissions(host, arrayOf(*perms), requestCode)
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray,
                                   vararg receivers: Any) {
        if (permissions.isEmpty() || grantResults.any { it != PackageManager.PERMISSION_GRANTED }) return
        for (receiver in receivers) {
            for (method in receiver.javaClass.declaredMethods) {
                val annotation = method.getAnnotation(AfterPermissionGranted::class.java)
                if (annotation != null && annotation.value == requestCode && method.parameterTypes.isEmpty()) {
                    method.isAccessible = true
                    method.invoke(receiver)
                }
            }
        }
    }
}
