/* The hospital server's stand-in: the endpoints of area F (see HospitalServer.kt). */
package stubserver

fun HospitalServer.registerProfile() {
}
