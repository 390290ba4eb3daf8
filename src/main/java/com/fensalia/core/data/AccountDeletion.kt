package com.fensalia.core.data

import android.app.Activity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.fensalia.core.auth.GoogleSignIn
import com.fensalia.core.media.MediaClient
import com.fensalia.core.ui.GenderStore
import com.fensalia.core.ui.WelcomeNote
import kotlinx.coroutines.tasks.await

/** Deleting an account: everything it owns in both apps, then the account itself. */
object AccountDeletion {

    /**
     * After signing in again (Google asks who it is), removes the account's pictures, messages,
     * requests, blocks, hides and cloaks with their mirrors and its name in other people's lists,
     * its profiles and account record, what this phone keeps for it, and then the account; signs out.
     */
    suspend fun deleteEverything(activity: Activity, ed: String) {
        GoogleSignIn.reauthenticate(activity)
        val context = activity.applicationContext
        val db = FirebaseFirestore.getInstance()
        val me = GoogleSignIn.uid()
        if (MediaClient.isSetUp()) MediaClient(context).purge()
        for (item in db.collection("media_review").whereEqualTo("uid", me).get().await().documents) {
            item.reference.delete().await()
        }
        val rooms = db.collection("m_chats").whereArrayContains("members", me).get().await().documents
        rooms.forEach { AccountDeletionDeleteRoomMessages(me, db).invoke(it.reference) }
        val hangouts = db.collection("hangouts").whereArrayContains("memberUids", me).get().await().documents
        hangouts.forEach { AccountDeletionDeleteHangoutMessages(me, db).invoke(it.reference) }
        for (request in db.collection("m_requests").whereEqualTo("from", me).get().await().documents +
            db.collection("m_requests").whereEqualTo("to", me).get().await().documents) {
            request.reference.delete().await()
        }
        BlockRepository().run { removeMyNameFromTheirBlocks(); unblockEveryone() }
        HideRepository().run { removeMyNameFromTheirHides(); unhideEveryone() }
        val emails = HideEmailCalls.of(context)
        HideEmailRepository().entries().forEach { emails.remove(it.entry) }
        val names = CloakNameCalls.of(context)
        CloakNameRepository().rules().forEach { names.remove(it.id) }
        ContestRepository().deleteMine(me)
        HeartsRepository().requestForget(me, ed)
        for (doc in listOf("m_profiles/$me", "d_profiles/$me", "accounts/$me")) db.document(doc).delete().await()
        HideEmailCalls.forgetOnThisPhone(context, me)
        GenderStore.forgetOnThisPhone(context, me)
        TakeABreakRepository.forgetOnThisPhone(context, me)
        WelcomeNote.forget(context, me)
        SeenPeopleStore.forgetOnThisPhone(context, me)
        FirebaseAuth.getInstance().currentUser?.delete()?.await()
        GoogleSignIn.signOut(context)
    }

    /** Deletes the messages [me] wrote in the room or hangout at [ref]. */
    suspend fun deleteMyMessages(me: String, db: FirebaseFirestore, ref: DocumentReference) {
        val mine = ref.collection("messages").whereEqualTo("from", me).get().await().documents
        for (chunk in mine.chunked(400)) {
            val batch = db.batch()
            chunk.forEach { batch.delete(it.reference) }
            batch.commit().await()
        }
    }
}
