/* The hospital server's stand-in: the endpoints of area G (see HospitalServer.kt). */
package stubserver

fun HospitalServer.registerBpjs() {
}
