package com.fensalia.core.data

import android.content.Context
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Hide My Email calls this phone makes: check in, add an email address, remove one.
 * The address shown for each entry is kept only in the local store.
 */
class HideEmailCalls(
  private val api: HeartsApi,
  private val store: KeyValueStore,
  private val uid: () -> String?,
  private val now: () -> Long = { System.currentTimeMillis() },
) {
  val isSetUp: Boolean get() = api.isSetUp

  /**
   * Add one address. The reply carries the new `entry`; when it looks like an entry, the
   * address is remembered locally under it.
   */
  suspend fun add(typed: String): HideEmailResult {
    if (!api.isSetUp) return HideEmailResult.NotAvailable
    if (!EmailShape.ok(typed)) {
      return HideEmailResult.Refused("bad_email", "That doesn't look like an email address.")
    }
    val me = uid() ?: return HideEmailResult.Refused("sign_in", HideEmailText.sentence("sign_in"))
    val reply =
      try {
        // The body carries the cleaned address and nothing else.
        api.post(ADD, mapOf("email" to EmailShape.clean(typed)))
      } catch (e: HeartsNetworkException) {
        return HideEmailResult.NoConnection()
      }
    return if (reply.ok) {
      val entry = reply.body["entry"] as? String
      if (entry != null && isEntry(entry)) store.putString(localKey(me, entry), EmailShape.shown(typed))
      HideEmailResult.Done(entry ?: "")
    } else if (HideEmailText.notAvailable(reply.code)) HideEmailResult.NotAvailable
    else HideEmailResult.Refused(reply.code, HideEmailText.sentence(reply.code))
  }

  /**
   * Add several at once, up to 10. Addresses are cleaned, blanks dropped and duplicates
   * (ignoring case) removed; a single remaining address goes through [add].
   */
  suspend fun addMany(typed: List<String>): HideEmailResult {
    if (!api.isSetUp) return HideEmailResult.NotAvailable
    val clean = typed.map { EmailShape.clean(it) }.filter { it.isNotEmpty() }.distinctBy { it.lowercase() }
    if (clean.size == 1) return add(clean.single())
    if (clean.isEmpty()) {
      return HideEmailResult.Refused("bad_email", "That doesn't look like an email address.")
    }
    if (clean.size > EmailLines.MAX) {
      return HideEmailResult.Refused("too_many_at_once", "Up to 10 email addresses at a time.")
    }
    if (clean.any { !EmailShape.ok(it) }) {
      return HideEmailResult.Refused("bad_email", "That doesn't look like an email address.")
    }
    val me = uid() ?: return HideEmailResult.Refused("sign_in", HideEmailText.sentence("sign_in"))
    val reply =
      try {
        api.post(ADD, mapOf("emails" to clean))
      } catch (e: HeartsNetworkException) {
        return HideEmailResult.NoConnection()
      }
    return if (reply.ok) {
      val entries = (reply.body["entries"] as? List<*>)?.map { it as? String } ?: emptyList()
      // Entries are matched to addresses by position, so only store them when the counts agree.
      if (entries.size == clean.size) {
        entries.forEachIndexed { i, e ->
          if (e != null && isEntry(e)) {
            store.putString(localKey(me, e), EmailShape.shown(clean[i]))
          }
        }
      }
      HideEmailResult.Done(entries.filterNotNull().firstOrNull() ?: "", entries.filterNotNull())
    } else if (HideEmailText.notAvailable(reply.code)) HideEmailResult.NotAvailable
    else HideEmailResult.Refused(reply.code, HideEmailText.sentence(reply.code))
  }

  /**
   * Remove the hiding of one address. Takes the entry, not an email, and clears the locally
   * remembered address on success.
   */
  suspend fun remove(entry: String): HideEmailResult {
    if (!api.isSetUp) return HideEmailResult.NotAvailable
    if (!isEntry(entry)) {
      return HideEmailResult.Refused("bad_request", "Something went wrong. Please update the app.")
    }
    val me = uid() ?: return HideEmailResult.Refused("sign_in", HideEmailText.sentence("sign_in"))
    val reply =
      try {
        api.post(REMOVE, mapOf("entry" to entry))
      } catch (e: HeartsNetworkException) {
        return HideEmailResult.NoConnection()
      }
    return if (reply.ok) {
      store.putString(localKey(me, entry), null)
      HideEmailResult.Done(entry)
    } else if (HideEmailText.notAvailable(reply.code)) HideEmailResult.NotAvailable
    else HideEmailResult.Refused(reply.code, HideEmailText.sentence(reply.code))
  }

  /**
   * The periodic check-in, at most once per 12 hours unless forced.
   *
   * Returns true when the API is not set up, when the last check-in is still recent, or when
   * the server accepted this one. Returns false with no signed-in user, on a refusal, or with no
   * connection. Only an accepted check-in moves the stored timestamp.
   */
  suspend fun checkIn(force: Boolean = false): Boolean {
    if (!api.isSetUp) return true
    val me = uid() ?: return false
    val due = store.getString(checkInKey(me))?.toLongOrNull()
    if (!force && due != null && now() - due in 0..<CHECK_IN_EVERY_MS) return true
    val reply =
      try {
        api.post(CHECK_IN, emptyMap())
      } catch (e: HeartsNetworkException) {
        return false
      }
    if (!reply.ok) return false
    store.putString(checkInKey(me), now().toString())
    return true
  }

  /**
   * Check-in run before the first profile is saved.
   *
   * Returns true when the API is not set up or [switchOn] reports false. If [switchOn] fails
   * with anything but cancellation, it counts as on. Otherwise the check-in runs in [scope] and
   * its result is returned, or false when it does not finish within [timeoutMs].
   */
  suspend fun checkInBeforeFirstProfile(
    scope: CoroutineScope,
    switchOn: suspend () -> Boolean,
    timeoutMs: Long = 10_000L,
  ): Boolean {
    if (!api.isSetUp) return true
    val enabled =
      try {
        switchOn()
      } catch (e: CancellationException) {
        throw e
      } catch (e: Exception) {
        true
      }
    if (!enabled) return true
    val call = scope.async { checkIn() }
    return withTimeoutOrNull(timeoutMs) { call.await() } == true
  }

  /** The address remembered on this phone for an entry, if any. */
  fun shown(entry: String): String? {
    val me = uid() ?: return null
    return store.getString(localKey(me, entry))
  }

  companion object {
    const val ADD = "/v1/privacy/hide-email"
    const val REMOVE = "/v1/privacy/hide-email/remove"
    const val CHECK_IN = "/v1/privacy/check-in"

    /** Twelve hours. */
    const val CHECK_IN_EVERY_MS = 12L * 60L * 60L * 1000L

    fun localKey(uid: String, entry: String) = "$uid:$entry"
    fun checkInKey(uid: String) = "checkin_$uid"

    /**
     * Every key belonging to one uid: its stored entries, its check-in timer and its
     * namecheck_ keys.
     */
    fun keysOf(uid: String, keys: Collection<String>): List<String> =
      keys.filter { it.startsWith("$uid:") || it == checkInKey(uid) || it.startsWith("namecheck_${uid}_") }

    /** An entry is exactly 64 lowercase hexadecimal characters. */
    fun isEntry(s: String): Boolean =
      s.length == 64 && s.all { it in '0'..'9' || it in 'a'..'f' }

    fun of(context: Context) = HideEmailCalls(HeartsClient(), PrefsStore(context, "hide_emails"), { CurrentUid() })

    /** Removes all of one uid's keys from this phone's store in a single apply. */
    fun forgetOnThisPhone(context: Context, uid: String) {
      val prefs = context.applicationContext.getSharedPreferences(PREFS, android.content.Context.MODE_PRIVATE)
      val editor = prefs.edit()
      for (k in keysOf(uid, prefs.all.keys)) editor.remove(k)
      editor.apply()
    }

    const val PREFS = "hide_emails"
  }
}
