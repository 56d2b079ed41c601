/* The hospital server's stand-in: the endpoints of area E (see HospitalServer.kt). */
package stubserver

fun HospitalServer.registerAps() {
}
