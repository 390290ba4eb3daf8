package com.fensalia.core.ui

import androidx.compose.runtime.MutableState
import com.google.firebase.firestore.FirebaseFirestoreException
import com.fensalia.core.util.Lounge
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Confirm action for the "Delete" confirmation: dismiss it, delete the post and drop it from the
 *  loaded lists. A PERMISSION_DENIED failure gets a "being reviewed" notice, any other failure the
 *  generic retry notice. [CancellationException] is rethrown so cancellation still propagates. */
internal class LoungePostCardDeleteConfirm(
  private val scope: CoroutineScope,
  private val confirmDelete: MutableState<Boolean>,
  private val model: LoungeModel,
  private val post: Lounge.Post,
  private val onNotice: (String) -> Unit,
) : () -> Unit {
  override fun invoke() {
    confirmDelete.value = false
    scope.launch {
      try {
        model.repo.delete(post)
        model.live = model.live.filter { it.id != post.id }
        model.slid = model.slid.filter { it.id != post.id }
        model.older = model.older.filter { it.id != post.id }
        model.pendingLive = model.repo.pendingLive()
        model.pendingFile = model.repo.pendingFile()
        model.pendingFileWhy = model.repo.pendingFileWhy()
      } catch (e: FirebaseFirestoreException) {
        val gone = e.code == FirebaseFirestoreException.Code.PERMISSION_DENIED
        onNotice(if (gone) "This post is being reviewed and can't be deleted right now." else "Couldn't delete. Please try again.")
      } catch (e: CancellationException) {
        throw e
      } catch (e: Exception) {
        onNotice("Couldn't delete. Please try again.")
      }
    }
  }
}
