/*
 * Keeps a person's picture-review items in the Firestore `media_review` collection, and also
 * touches a profile gallery and a block list. Each filing method takes an id from ReviewIds and a
 * field map from item, which goes through itemData. It passes both to ReviewFiler, which writes
 * through the ReviewFirestoreStore built on this repository. An optional AtOnce value carries a
 * "shown" variant when config is given and ShowLine allows it. Reads turn each snapshot into a
 * ReviewItem through itemOf. Withdrawing deletes items one id at a time.
 */
package com.fensalia.core.media

import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.Source
import com.fensalia.core.auth.GoogleSignIn
import com.fensalia.core.util.BotConfig
import com.fensalia.core.util.BotNote
import com.fensalia.core.util.ShowLine
import kotlinx.coroutines.tasks.await

/**
 * Every picture a person has sent for checking and its standing, kept in
 * `media_review`. Only items of this app are read back.
 */
class ReviewRepository(
    internal val app: String,
    val ed: String,
) {
    internal val db: FirebaseFirestore = FirebaseFirestore.getInstance()
    internal val items: CollectionReference = db.collection("media_review")
    /**
     * Property initializers run in order, so db and items are already set when this repository is
     * passed in here.
     */
    private val store: ReviewStore = ReviewFirestoreStore(this)
    private val filer = ReviewFiler(store)

    fun finishCalls(client: MediaClient): ShownFinish.Calls = ReviewFinishCalls(client, this)

    internal fun me(): String = GoogleSignIn.uid()

    /**
     * Source.DEFAULT may answer from the local cache when the server can't be reached, while
     * Source.SERVER fails instead.
     */
    suspend fun mine(fromServer: Boolean = false): List<ReviewItem> {
        val docs = items
            .whereEqualTo("uid", me())
            .get(if (fromServer) Source.SERVER else Source.DEFAULT)
            .await()
            .documents
        // The query filters only by uid, so items of other apps are fetched and then dropped here.
        return docs.mapNotNull { itemOf(it) }.filter { it.app == app }
    }

    /**
     * Send the picture stored under [key] for checking.
     *
     * @throws MediaException the key is not a photo, video or voice clip.
     */
    suspend fun fileKey(key: String, bot: BotNote? = null, config: BotConfig? = null): Filed {
        val uid = me()
        // A null id means the key is not a photo, video or voice clip, so nothing is written.
        val id = ReviewIds.forKey(uid, key) ?: throw MediaException("That isn't a photo, video or voice clip.")
        // The non-null id from forKey is taken to mean kindOf also knows the key; if not, this
        // throws NullPointerException.
        val kind = MediaKeys.kindOf(key)!!
        val word = ReviewIds.kindWord(kind)
        // The shown variant has an empty photo, so its Show carries null in place of a photo.
        val atOnce = if (config != null && ShowLine.showsAtOnce(bot, config, ed, word)) {
            ReviewFiler.AtOnce(
                item(uid, word, key, "", bot, "shown"),
                ReviewStore.Show(ShowLine.day(System.currentTimeMillis()), null),
            )
        } else {
            null
        }
        // The data written normally is always "pending", and no earlier items are replaced.
        return filer.file(id, item(uid, ReviewIds.kindWord(kind), key, "", bot), emptyList(), atOnce)
    }

    /** Add [key] to the profile gallery; false when the profile is missing or may not be written. */
    suspend fun addShownKey(key: String): Boolean =
        try {
            // update fails with NOT_FOUND when the profile document does not exist. arrayUnion
            // leaves the gallery unchanged if the key is already in it.
            db.collection("d_profiles").document(me()).update(
                mapOf("gallery" to FieldValue.arrayUnion(key), "updatedAt" to FieldValue.serverTimestamp()),
            ).await()
            true
        } catch (e: FirebaseFirestoreException) {
            if (e.code == FirebaseFirestoreException.Code.PERMISSION_DENIED ||
                e.code == FirebaseFirestoreException.Code.NOT_FOUND
            ) {
                false
            } else {
                throw e
            }
        }

    /** Send a Lounge picture for checking; returns its review id. */
    suspend fun fileMeme(postId: String, key: String, bot: BotNote? = null): String {
        val uid = me()
        val id = ReviewIds.forMeme(app, uid, postId)
        // The id is checked against the uid, app, kind, key and edition before anything is filed.
        if (!ReviewIds.isValid(id, uid, app, "meme", key, ed)) {
            throw MediaException("That isn't a Lounge picture.")
        }
        filer.file(id, item(uid, "meme", key, "", bot), emptyList())
        return id
    }

    suspend fun accountState(): ReviewStore.Account = store.account()

    /** Whether the photo's hash is on the block list; false when that can't be read. */
    suspend fun isBlocked(photo: String): Boolean =
        try {
            // The document id is the SHA-256 hex of the photo string's UTF-8 bytes. Any failure
            // reads as not blocked, so filing goes on.
            db.collection("media_blocked").document(photoSha256(photo)).get().await().exists()
        } catch (e: Throwable) { false }

    suspend fun fileMain(photo: String, replacing: Collection<String>, bot: BotNote? = null, config: BotConfig? = null): Filed {
        // The block check runs first, so a blocked photo never gets an id or a write.
        if (isBlocked(photo)) throw MediaException("This picture can't be used.")
        val uid = me()
        val id = ReviewIds.newMain(app, uid)
        val atOnce = if (config != null && ShowLine.showsAtOnce(bot, config, ed, "main")) {
            ReviewFiler.AtOnce(
                item(uid, "main", "", photo, bot, "shown"),
                ReviewStore.Show(ShowLine.day(System.currentTimeMillis()), photo),
            )
        } else {
            null
        }
        return filer.file(
            id = id,
            data = item(uid, "main", "", photo, bot),
            replacing = replacing,
            atOnce = atOnce,
        )
    }

    /** Delete the given review items, skipping those the rules refuse to delete. */
    suspend fun withdraw(itemIds: Collection<String>) {
        // distinct keeps a repeated id from being deleted twice.
        for (id in itemIds.distinct()) {
            try {
                items.document(id).delete().await()
            } catch (e: FirebaseFirestoreException) {
                // A refused delete is skipped; any other failure stops the run.
                if (e.code != FirebaseFirestoreException.Code.PERMISSION_DENIED) throw e
            }
        }
    }

    suspend fun withdrawKeys(keys: Collection<String>) {
        // Ids are built from the current uid, and keys that are not media are dropped.
        withdraw(keys.mapNotNull { ReviewIds.forKey(me(), it) })
    }

    /** Remove the items the person has looked at. */
    suspend fun acknowledge(items: Collection<ReviewItem>) =
        withdraw(items.map { it.id })

    /**
     * Every item gets the server timestamp. Its state is "pending" unless the caller asks for
     * "shown".
     */
    private fun item(
        uid: String,
        kind: String,
        key: String,
        photo: String,
        bot: BotNote?,
        state: String = "pending",
    ): Map<String, Any> =
        itemData(uid, app, ed, kind, key, photo, bot, FieldValue.serverTimestamp(), state)

    companion object {
        const val NOT_FILED = "Couldn't send your picture for checking. Try saving again."
        const val PAUSED = "New pictures are paused on your account for now."

        /** Kinds whose review items carry the bot note. */
        val BOT_KINDS: Set<String> = setOf("main", "photo", "video", "meme")

        // Only "m" maps to m_profiles; every other app, empty included, maps to d_profiles.
        fun profiles(app: String): String = if (app == "m") "m_profiles" else "d_profiles"

        fun photoSha256(photo: String): String =
            MediaClient.sha256Hex(photo.toByteArray(Charsets.UTF_8))

        fun itemData(
            uid: String,
            app: String,
            ed: String,
            kind: String,
            key: String,
            photo: String,
            bot: BotNote?,
            at: Any,
            state: String = "pending",
        ): Map<String, Any> {
            // "shown" is kept only for bot main photos and photos in these editions.
            val shown = state == "shown" && bot != null &&
                setOf("play", "mingle").contains(ed) &&
                setOf("main", "photo").contains(kind)
            // reason always starts empty.
            val map: Map<String, Any> = mapOf(
                "uid" to uid,
                "app" to app,
                "ed" to ed,
                "kind" to kind,
                "key" to key,
                "photo" to photo,
                "state" to (if (shown) "shown" else "pending"),
                "reason" to "",
                "at" to at,
            )
            // The bot note is stored only for kinds in BOT_KINDS. A kind outside that set loses
            // the note even when one is passed.
            return if (bot != null && BOT_KINDS.contains(kind)) map + ("bot" to bot.toMap()) else map
        }

        fun itemOf(d: DocumentSnapshot): ReviewItem? {
            // Missing documents give null, which mine's mapNotNull drops.
            if (!d.exists()) return null
            // Missing fields read as "" and a missing time as 0. A server timestamp still pending
            // in the local cache also reads as null by default, so a just-written item can show 0.
            return ReviewItem(
                d.id,
                d.getString("uid") ?: "",
                d.getString("app") ?: "",
                d.getString("ed") ?: "",
                d.getString("kind") ?: "",
                d.getString("key") ?: "",
                d.getString("photo") ?: "",
                d.getString("state") ?: "",
                d.getString("reason") ?: "",
                d.getTimestamp("at")?.toDate()?.time ?: 0L,
            )
        }
    }
}
