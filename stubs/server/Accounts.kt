/* The hospital server's stand-in: the endpoints of area B (see HospitalServer.kt). */
package stubserver

fun HospitalServer.registerAccounts() {
}
