/* The hospital server's stand-in: the endpoints of area C (see HospitalServer.kt). */
package stubserver

fun HospitalServer.registerInfo() {
}
