package com.fensalia.core.data

import android.content.Context
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Cloak-by-first-name calls this phone makes: add a name rule, remove one, and the name check that
 * tells the privacy server which first name and spot a profile is saved with. The sibling of
 * [HideEmailCalls], on the same transport and store: the server keeps only a code made from the
 * name, and the name shown for each rule is kept in the local store.
 */
class CloakNameCalls(
  private val api: HeartsApi,
  private val store: KeyValueStore,
  private val uid: () -> String?,
  private val now: () -> Long = { System.currentTimeMillis() },
) {
  fun isSetUp(): Boolean = api.isSetUp

  /** The rules with the names this phone remembers for them filled in. */
  fun withNames(rules: List<CloakNames.Rule>): List<CloakNames.Rule> {
    val me = uid() ?: return rules
    return rules.map { it.copy(name = it.name ?: store.getString(HideEmailCalls.localKey(me, it.id))) }
  }

  /** Cloak me from everyone with this first name in [app], within [miles] and the ages given when set. */
  suspend fun add(firstWord: String, miles: Int?, ageMin: Int?, ageMax: Int?, app: String): CloakNameResult {
    if (!api.isSetUp) return CloakNameResult.NotSetUp
    val name = CloakNames.fold(firstWord) ?: return CloakNameResult.Refused("bad_name", CloakNameText.NO_LETTER)
    if (!CloakNames.conditionsOk(miles, ageMin, ageMax)) {
      return CloakNameResult.Refused("bad_request", CloakNameText.AGES_WRONG)
    }
    val me = uid() ?: return CloakNameResult.Refused("sign_in", HideEmailText.sentence("sign_in"))
    val reply =
      try {
        api.post(ADD, mapOf("name" to name, "app" to app, "miles" to miles, "ageMin" to ageMin, "ageMax" to ageMax))
      } catch (e: HeartsNetworkException) {
        return CloakNameResult.NoConnection()
      }
    return when {
      reply.ok -> {
        (reply.body["rule"] as? String)?.takeIf { CloakNames.isRule(it) }
          ?.let { store.putString(HideEmailCalls.localKey(me, it), CloakNames.savedName(firstWord)) }
        CloakNameResult.Saved
      }
      reply.code == "consent_required" -> CloakNameResult.ConsentRequired
      HideEmailText.notAvailable(reply.code) -> CloakNameResult.NotSetUp
      else -> CloakNameResult.Refused(reply.code, HideEmailText.sentence(reply.code))
    }
  }

  /** Remove one rule; the name remembered for it goes too. */
  suspend fun remove(ruleId: String): CloakNameResult {
    if (!api.isSetUp) return CloakNameResult.NotAvailable
    if (!CloakNames.isRule(ruleId)) return CloakNameResult.Refused("bad_request", HideEmailText.UPDATE_APP)
    val me = uid() ?: return CloakNameResult.Refused("sign_in", HideEmailText.sentence("sign_in"))
    val reply =
      try {
        api.post(REMOVE, mapOf("rule" to ruleId))
      } catch (e: HeartsNetworkException) {
        return CloakNameResult.NoConnection()
      }
    return if (reply.ok) {
      store.putString(HideEmailCalls.localKey(me, ruleId), null)
      CloakNameResult.Done(ruleId, "Uncloaked.")
    } else if (HideEmailText.notAvailable(reply.code)) CloakNameResult.NotAvailable
    else CloakNameResult.Refused(reply.code, HideEmailText.sentence(reply.code))
  }

  /** The apps whose name check this account has run on this phone. */
  fun consentFlags(): Set<String> {
    val me = uid() ?: return emptySet()
    return APPS.filter { store.getString(nameCheckKey(me, it)) != null }.toSet()
  }

  /**
   * Whether this account confirmed, by saving its profile, the first name and spot that a rule's
   * distance and ages are judged against: null when no one is signed in.
   */
  fun hasSeenAgreement(): Boolean? = uid()?.let { consentFlags().isNotEmpty() }

  /**
   * Tells the server the first name and spot the profile in [app] is saved with, so people who
   * cloaked that name are left out for it. At most once per 12 hours unless [force]. False on a
   * refusal or with no connection.
   */
  suspend fun backgroundNameCheck(app: String, name: String, latE2: Int, lngE2: Int, force: Boolean): Boolean {
    if (!api.isSetUp) return true
    val me = uid() ?: return false
    val due = store.getString(nameCheckKey(me, app))?.toLongOrNull()
    if (!force && due != null && now() - due in 0..<HideEmailCalls.CHECK_IN_EVERY_MS) return true
    val reply =
      try {
        api.post(NAME_CHECK, mapOf("app" to app, "name" to name, "latE2" to latE2, "lngE2" to lngE2))
      } catch (e: HeartsNetworkException) {
        return false
      }
    if (!reply.ok) return false
    store.putString(nameCheckKey(me, app), now().toString())
    return true
  }

  /**
   * The name check run before a profile with a new first name is saved, as
   * [HideEmailCalls.checkInBeforeFirstProfile] runs its check-in.
   */
  suspend fun nameCheckBeforeSave(
    scope: CoroutineScope,
    switchOn: suspend () -> Boolean,
    app: String,
    name: String,
    latE2: Int,
    lngE2: Int,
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
    val call = scope.async { backgroundNameCheck(app, name, latE2, lngE2, true) }
    return withTimeoutOrNull(timeoutMs) { call.await() } == true
  }

  companion object {
    const val ADD = "/v1/privacy/cloak-name"
    const val REMOVE = "/v1/privacy/cloak-name/remove"
    const val NAME_CHECK = "/v1/privacy/name-check"

    /** The profile collections a name check names: "m" (Friends), "d" (MingleMoon). */
    val APPS = listOf("m", "d")

    fun nameCheckKey(uid: String, app: String) = "namecheck_${uid}_$app"

    fun of(context: Context) =
      CloakNameCalls(HeartsClient(), PrefsStore(context, HideEmailCalls.PREFS), { CurrentUid() })
  }
}
