/* The hospital server's stand-in: the endpoints of area A (see HospitalServer.kt). */
package stubserver

fun HospitalServer.registerHome() {
}
