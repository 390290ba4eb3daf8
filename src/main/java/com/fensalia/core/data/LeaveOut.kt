package com.fensalia.core.data

/**
 * Every rule that keeps two people out of each other's sight: blocks in either direction, the
 * people I hid and the people who hid from me.
 */
data class LeaveOut(
  val blocks: BlockRepository.Both,
  val iHid: Set<String>,
  val hidFromMe: Set<String>,
) {
  /** Everybody this rule keeps out of sight. */
  val all get() = blocks.either + iHid + hidFromMe

  companion object { val NONE = LeaveOut(BlockRepository.Both(emptySet(), emptySet()), emptySet(), emptySet()) }
}
