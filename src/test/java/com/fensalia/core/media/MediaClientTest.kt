/*
 * Robolectric tests of MediaClient against a started media server and Firebase Auth. The first
 * test uploads seeded random bytes as a photo and a GIF meme and reads each back unchanged. It
 * also checks the key's shape and that the meme's seal is the SHA-256 hex of its bytes. The second
 * test checks status codes: 403 when another user deletes, 404 for a key never stored, 401 without
 * a token and 400 for a malformed key.
 */
package com.fensalia.core.media

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.firestore.FirebaseFirestore
import java.net.HttpURLConnection
import java.net.URL
import kotlin.random.Random
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import mediaserver.MediaServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** MediaClient against the media server stand-in: bytes go up and come back whole; others' keys are refused. */
@RunWith(RobolectricTestRunner::class)
class MediaClientTest {
    private lateinit var client: MediaClient

    @Before
    fun setUp() {
        // Before each test the server is started, the store and sign-in are cleared, and a new
        // client is built on the application.
        MediaServer.start()
        FirebaseFirestore.getInstance().clearPersistence()
        FirebaseAuth.getInstance().signOut()
        client = MediaClient(RuntimeEnvironment.getApplication())
    }

    /**
     * A sign-in whose token holds only sub and email, with no display name or admin claim.
     */
    private fun signIn(sub: String): String = runBlocking {
        val token = """{"sub":"$sub","email":"$sub@example.test"}"""
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null)).await().user!!.uid
    }

    @Test
    fun anUploadComesBackByteForByte() = runBlocking {
        val uid = signIn("a1")
        // A fixed seed gives the same 200,000 bytes on every run.
        val photo = Random(1).nextBytes(200_000)
        val key = client.upload(MediaKind.PHOTO, photo)
        // The key is the failure message, so a bad shape shows which key it was.
        assertTrue(key, MediaKeys.isMainKey(key, uid) && MediaKeys.kindOf(key) == MediaKind.PHOTO)
        assertArrayEquals(photo, client.file(key).readBytes())

        // The GIF89a header comes before 5,000 random bytes.
        val gif = "GIF89a".toByteArray() + Random(2).nextBytes(5_000)
        val (meme, seal) = client.uploadMeme(gif, "image/gif", "mingle")
        assertEquals(MediaClient.sha256Hex(gif), seal)
        assertArrayEquals(gif, client.file(meme).readBytes())
    }

    @Test
    fun anotherMembersKeyAndAStrangerAreRefused() = runBlocking {
        signIn("a1")
        val key = client.upload(MediaKind.VOICE, Random(3).nextBytes(10_000))
        signIn("b2")
        try {
            client.delete(key)
            fail("b2 deleted a1's clip")
        } catch (e: MediaClient.HttpFailure) {
            assertEquals(403, e.status)
        }
        // Still there for anyone signed in, and still a1's to delete.
        assertEquals(10_000L, client.file(key).length())
        try {
            // Replaces the file name after the last slash with one never uploaded and keeps the
            // rest of the key's path.
            client.file(key.replaceAfterLast('/', "AAAAAAAAAAAAAAAAAAAAAAAA.m4a"))
            fail("a key never stored was served")
        } catch (e: MediaClient.HttpFailure) {
            assertEquals(404, e.status)
        }
        // No token, or an off-shape key: refused by the server itself.
        val stranger = URL("${MediaClient.baseUrl}/v1/media?key=${key}").openConnection() as HttpURLConnection
        assertEquals(401, stranger.responseCode)
        val token = FirebaseAuth.getInstance().currentUser!!.getIdToken(false).await().token
        val offShape = URL("${MediaClient.baseUrl}/v1/media?key=u/x/p/short.jpg").openConnection() as HttpURLConnection
        offShape.setRequestProperty("Authorization", "Bearer $token")
        assertEquals(400, offShape.responseCode)
    }
}
