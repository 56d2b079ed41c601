/* The hospital server's stand-in: the endpoints of area D (see HospitalServer.kt). */
package stubserver

fun HospitalServer.registerVisits() {
}
