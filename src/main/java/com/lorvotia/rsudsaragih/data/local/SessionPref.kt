/*
 * Keeps the login session and many other per-user values in one private SharedPreferences file,
 * each under its own key, with a getter and a same-named setter overload for every value. An
 * object is usable only when built by the companion's instance(context), which opens the file and
 * then creates one Editor kept for the object's life. A bare SessionPref() leaves both null, so
 * getters throw on !! while setters quietly do nothing. Every setter writes through the shared
 * editor and commits synchronously, and the login fields are read by parsing the JSON kept under
 * the session key with Gson.
 */
package com.lorvotia.rsudsaragih.data.local

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.lorvotia.rsudsaragih.model.response.login.Login

class SessionPref {

    private val NAME_SESSION = "SessionPrefs"

    private val SESSION = "session"
    private val STATUS = "status"
    private val FIRE = "fire"
    private val UNIT = "tt"
    private val PASIEN = "PA"
    private val PUSH = "PU"
    private val TYPE_NOTIF = "TN"
    private val BIAYA = "BP"
    private val NOTIF = "notif"
    /**
     * Public because most string getters return it when their key is absent, so callers can
     * compare a result against it to tell an unset value.
     */
    val KOSONG = "said"
    private val PATH = "anu"
    private var sharedPreferences: SharedPreferences?= null

    /**
     * Shared by all setters, so a commit in any setter also writes whatever else is pending on
     * this editor.
     */
    private var spEditor: SharedPreferences.Editor?= null

    /**
     * Removes every key in the file, login status and session JSON included.
     */
    fun clear() {
        spEditor?.clear()
        spEditor?.commit()
    }

    fun idUser(): String? {
        // Builds a new Login from the stored session JSON on each call, so the value depends on
        // session(string) having stored JSON for Login first.
        return Gson().fromJson(sharedPreferences!!.getString(SESSION,KOSONG), Login::class.java).id
    }

    fun namaPasien(): String {
        // The name and birth date fall back to "-" when the parsed field is null, while idUser and
        // nopeUser return null as it is.
        return Gson().fromJson(sharedPreferences!!.getString(SESSION, KOSONG), Login::class.java).nama ?: "-"

    }

    fun tglLahir(): String {
        return Gson().fromJson(sharedPreferences!!.getString(SESSION, KOSONG), Login::class.java).tanggalLahir ?: "-"
    }

    fun nopeUser(): String? {
        return Gson().fromJson(sharedPreferences!!.getString(SESSION, KOSONG), Login::class.java).noTelp
    }

    fun session(): String? {
        return sharedPreferences!!.getString(SESSION,KOSONG)
    }

    fun session(string: String) {
        spEditor?.putString(SESSION,string)
        spEditor?.commit()
    }

    fun isLogin(): Boolean {
        return sharedPreferences!!.getBoolean(STATUS, false)
    }

    fun isLogin(status: Boolean){
        spEditor?.putBoolean(STATUS,status)
        spEditor?.commit()
    }

    fun isFire(): Boolean {
        return sharedPreferences!!.getBoolean(FIRE, false)
    }

    fun isFire(status: Boolean){
        spEditor?.putBoolean(FIRE,status)
        spEditor?.commit()
    }

    fun unit(): String? {
        return sharedPreferences!!.getString(UNIT, KOSONG)
    }

    fun unit(string: String){
        spEditor?.putString(UNIT,string)
        spEditor?.commit()
    }

    fun pasien():String?{
        return sharedPreferences!!.getString(PASIEN, KOSONG)
    }

    fun pasien(string: String){
        spEditor?.putString(PASIEN,string)
        spEditor?.commit()
    }

    /**
     * Unlike most getters, this returns null when the key is unset, not KOSONG.
     */
    fun no_rm(): String? {
        return sharedPreferences!!.getString("norm", null)
    }

    fun no_rm(string: String){
        spEditor?.putString("norm",string)
        spEditor?.commit()
    }

    fun namaus():String?{
        return sharedPreferences!!.getString("namaus", KOSONG)
    }

    fun namaus(string: String){
        spEditor?.putString("namaus",string)
        spEditor?.commit()
    }

    fun riwayatAmbulance():String?{
        return sharedPreferences!!.getString("riwayatAmbulance",KOSONG)
    }

    fun riwayatAmbulance(string: String){
        spEditor?.putString("riwayatAmbulance",string)
        spEditor?.commit()
    }



    fun typeNotif():String?{
        return sharedPreferences!!.getString(TYPE_NOTIF,KOSONG)
    }

    fun typeNotif(string :String){
        spEditor?.putString(TYPE_NOTIF,string)
        spEditor?.commit()
    }

    fun dataNotif():String?{
        return sharedPreferences!!.getString(NOTIF,KOSONG)
    }

    fun dataNotif(string :String){
        spEditor?.putString(NOTIF,string)
        spEditor?.commit()
    }

    fun intent():String?{
        return sharedPreferences!!.getString("intent", KOSONG)
    }

    fun intent(string :String){
        spEditor?.putString("intent", string)
        spEditor?.commit()
    }

    fun gotoHistory():Boolean{
        return sharedPreferences!!.getBoolean("gotoHistory",false)
    }

    fun gotoHistory(bool: Boolean){
        spEditor?.putBoolean("gotoHistory",bool)
        spEditor?.commit()
    }

    fun konsultasiOnline(): String?{
        return sharedPreferences!!.getString("ab", KOSONG)
    }

    fun konsultasiOnline(string: String){
        spEditor?.putString("ab", string)
        spEditor?.commit()
    }

    fun pushNotif():String?{
        return sharedPreferences!!.getString(PUSH,KOSONG)
    }

    fun pushNotif(string :String){
        spEditor?.putString(PUSH,string)
        spEditor?.commit()
    }

    fun biayaPengantaran():String?{
        // Defaults to "0", so a fee that was never stored still reads as a numeric string.
        return sharedPreferences!!.getString(BIAYA,"0")
    }

    fun biayaPengantaran(string :String){
        spEditor?.putString(BIAYA,string)
        spEditor?.commit()
    }

    fun detailPengantaran():String? {
        return sharedPreferences!!.getString("DP", KOSONG)
    }

    fun detailPengantaran(string: String) {
        spEditor?.putString("DP", string)
        spEditor?.commit()
    }

    fun token(): String?{
        // The value is kept under the key "version" and reads as null when unset.
        return sharedPreferences!!.getString("version", null)
    }

    fun token(string: String){
        spEditor?.putString("version",string)
        spEditor?.commit()
    }

    fun messageAPS(): String?{
        // The default is the four-letter text "null", not a null reference. Passing null to the
        // setter removes the key, so a later read returns that text.
        return sharedPreferences!!.getString("messageAPS", "null")

    }

    fun messageAPS(string: String?){
        spEditor?.putString("messageAPS", string)

        spEditor?.commit()
    }


    companion object {
        /**
         * Each call makes a new object with its own editor. Objects made with the same context
         * share the one named file.
         */
        fun instance(context: Context): SessionPref {
            val pref = SessionPref()
            pref.sharedPreferences =
                    context.getSharedPreferences(
                            pref.NAME_SESSION,
                            Context.MODE_PRIVATE
                    )
            // Must come after sharedPreferences is set, since the editor is taken from it.
            pref.spEditor = pref.sharedPreferences!!.edit()
            return pref

        }
    }
}
