/*
 * Schedules a network-bound periodic worker that notifies the signed-in user of items newer than a
 * stored timestamp. Each run fetches hi requests, chat rooms and hangouts through
 * MingleRepository, keeps entries later than that timestamp and not sent by the user, and passes
 * each one to Notifier. The timestamp moves forward only when none of these three fetches failed.
 * A profile review check then runs on its own.
 */
package com.fensalia.mingle

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.google.firebase.auth.FirebaseAuth
import com.fensalia.core.data.HideRepository
import com.fensalia.core.media.ReviewRepository
import com.fensalia.core.media.ReviewWatch
import com.fensalia.core.notify.Notifier
import java.util.concurrent.TimeUnit

/**
 * Periodic background check, every 15 min: pull anything new (incoming hi's,
 * chat messages, group messages, profile review) and show a system notification
 * per item. A SharedPreferences watermark ("lastCheck") bounds each scan — the
 * first run just sets the watermark without alerting.
 */
class MingleWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {

    companion object {
        private const val NAME = "mingle_checks"
        fun schedule(context: Context) {
            // With KEEP, calling schedule again leaves an already queued request in place, so its
            // period is not restarted.
            val request = PeriodicWorkRequestBuilder<MingleWorker>(15, TimeUnit.MINUTES)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                NAME, ExistingPeriodicWorkPolicy.KEEP, request
            )
        }

        fun cancel(context: Context) {
            WorkManager.getInstance(context).cancelUniqueWork(NAME)
        }
    }

    override suspend fun doWork(): Result {
        // With nobody signed in, the run succeeds and leaves the timestamp unchanged.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return Result.success()
        val prefs = applicationContext.getSharedPreferences(NAME, Context.MODE_PRIVATE)
        val last = prefs.getLong("lastCheck", 0L)
        // The time is read before fetching, so items that arrive during the run are still newer
        // than the saved value and are picked up next run.
        val now = System.currentTimeMillis()
        val repo = MingleRepository(applicationContext)
        // Past this point last is positive, so an entry with a null time, which counts as 0, is
        // always filtered out.
        if (last <= 0L) { prefs.edit().putLong("lastCheck", now).apply(); return Result.success() }

        // A failed fetch keeps the watermark, so the next run looks at this window again.
        var failed = false
        // Only the three feed fetches use this handler; errors in the hide lookup, profile lookups
        // and review block are swallowed without holding back the timestamp.
        val fail = { _: Throwable -> failed = true }

        // Incoming "hi!" requests.
        runCatching { repo.incoming() }.onFailure(fail).getOrNull()
            ?.filter { (it.createdAt?.time ?: 0L) > last }
            ?.forEach { r ->
                val body = r.message.ifBlank { "Say hi back to start chatting." }
                Notifier.show(applicationContext, MainActivity::class.java,
                    "req_${r.id}", "${r.fromName} said hi 👋", body, "person/${r.from}")
            }

        // Chat messages from the other side.
        val rooms = runCatching { repo.chats.myRooms() }.onFailure(fail).getOrNull()
            ?.filter { it.active && (it.lastAt?.time ?: 0L) > last && it.lastFrom != uid } ?: emptyList()
        // If this lookup fails, hidden is null and no chat gets a name lookup, so every title
        // becomes "Someone"; a peer in the set is also left unnamed.
        val hidden = if (rooms.isEmpty()) emptySet() else runCatching { HideRepository().hidFromMeIds() }.getOrNull()
        for (r in rooms) {
            val peer = r.other(uid)
            val title = if (hidden != null && peer !in hidden) runCatching { repo.profile(peer) }.getOrNull()?.name else null
            Notifier.show(applicationContext, MainActivity::class.java,
                "msg_${r.id}", title ?: "Someone", r.lastText, "chat/${r.id}")
        }

        // Group messages from others.
        runCatching { repo.myHangouts() }.onFailure(fail).getOrNull()
            ?.filter { (it.lastAt?.time ?: 0L) > last && it.lastFrom != uid }
            ?.forEach { h ->
                Notifier.show(applicationContext, MainActivity::class.java,
                    "grp_${h.id}", h.title, h.lastText, "group/${h.id}")
            }

        // Profile review result, shown when the watch reports one.
        runCatching {
            val watch = ReviewWatch(applicationContext, "m")
            val review = ReviewRepository("m", "mingle")
            val lapsed = watch.check(review)
            if (lapsed != null) {
                Notifier.show(applicationContext, MainActivity::class.java,
                    "review", "Your profile", lapsed, "edit")
            }
        }

        // Example: last is 1000 and the hangout fetch fails, so 1000 stays stored and the next run
        // can notify the same hi requests and chats again.
        if (!failed) prefs.edit().putLong("lastCheck", now).apply()
        // Success is returned even after a failure, so WorkManager does not retry; the next
        // periodic run covers the same window.
        return Result.success()
    }
}
