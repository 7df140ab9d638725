// Stand-in for the EasyPermissions library (the served one needs AndroidX): marks the method that
// EasyPermissions.onRequestPermissionsResult runs once every permission of the request is granted.
package pub.devrel.easypermissions

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class AfterPermissionGranted(val value: Int)
