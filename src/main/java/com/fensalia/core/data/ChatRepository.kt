package com.fensalia.core.data

import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.fensalia.core.auth.GoogleSignIn
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.tasks.await

/**
 * Chat rooms in [collection] (a room is the collection's document: 1:1 chats in "m_chats",
 * a hangout's group chat is the hangout itself) with their messages under "messages".
 */
class ChatRepository(private val collection: String) {
    private val db = FirebaseFirestore.getInstance()
    private val rooms = db.collection(collection)

    private fun messagesOf(roomId: String) = rooms.document(roomId).collection("messages")

    /** The room's messages, oldest first, updated as they arrive. */
    fun messages(roomId: String): Flow<List<Message>> = callbackFlow {
        val reg = messagesOf(roomId).orderBy("createdAt", Query.Direction.ASCENDING)
            .addSnapshotListener { snap, error ->
                if (error != null) close(error) else if (snap != null) trySend(snap.toObjects(Message::class.java))
            }
        awaitClose { reg.remove() }
    }

    /** Sends [text] and marks it as the room's last message. */
    suspend fun send(roomId: String, text: String) {
        val clean = text.trim().take(1000)
        if (clean.isEmpty()) return
        val me = GoogleSignIn.uid()
        val batch = db.batch()
        batch.set(messagesOf(roomId).document(), mapOf(
            "from" to me, "text" to clean, "createdAt" to FieldValue.serverTimestamp(),
        ))
        batch.update(rooms.document(roomId), mapOf(
            "lastAt" to FieldValue.serverTimestamp(), "lastFrom" to me, "lastText" to clean.take(200),
        ))
        batch.commit().await()
    }

    /** Ends the chat for both sides. */
    suspend fun close(roomId: String) {
        rooms.document(roomId).update("active", false).await()
    }

    /** The rooms I am a member of, newest activity first. */
    suspend fun myRooms(): List<Room> =
        rooms.whereArrayContains("members", GoogleSignIn.uid()).get().await()
            .toObjects(Room::class.java)
            .sortedByDescending { (it.lastAt ?: it.createdAt)?.time ?: 0L }

    companion object {
        /** The room id of two people: their uids, sorted, joined by "_". */
        fun pairId(a: String, b: String): String = listOf(a, b).sorted().joinToString("_")
    }
}
