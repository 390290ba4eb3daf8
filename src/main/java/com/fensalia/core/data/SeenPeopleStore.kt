package com.fensalia.core.data

import android.content.Context

/** This phone's [SeenPeople] list for each account, kept in SharedPreferences as JSON. */
object SeenPeopleStore {
    private const val PREFS = "seen_people"

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The people [me] has seen on this phone, newest first. */
    fun list(context: Context, me: String): List<SeenPeople.Entry> =
        SeenPeople.prune(SeenPeople.fromJson(prefs(context).getString(me, null) ?: "[]"), me, System.currentTimeMillis())

    fun forgetOnThisPhone(context: Context, uid: String) = prefs(context).edit().remove(uid).apply()

    /** Notes that [me] saw [uid] (shown as [name]) in [app], at [where]. */
    fun record(context: Context, me: String, uid: String, name: String, app: String, where: String) {
        val prefs = prefs(context)
        val now = System.currentTimeMillis()
        val list = SeenPeople.fromJson(prefs.getString(me, null) ?: "[]")
        val updated = SeenPeople.add(list, SeenPeople.Entry(uid, name, app, where, now), me, now = now)
        prefs.edit().putString(me, SeenPeople.toJson(updated)).apply()
    }
}
