package com.fensalia.core.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text__4IGK_g
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

internal object ComposableSingletonsMediaViewsKtClosure3 : Lambda<Unit>(3), Function3<RowScope, Composer, Int, Unit> {
  override fun invoke(
    buttonScope: RowScope,
    composer: Composer,
    changed: Int,
  ) {
    sourceInformation(composer,"C358@17700L10:MediaViews.kt#9dtw1k")
    // Nothing changed since the last composition: skip this group
    if ((changed and 0x51)==16 && composer.skipping) {
      composer.skipToGroupEnd()
      return
    }
    if (isTraceInProgress()) {
      traceEventStart(145722587,changed,-1,
          "com.fensalia.core.ui.ComposableSingletons${'$'}MediaViewsKt.lambda-3.<anonymous>" + 
      " (MediaViews.kt:358)")
    }
    Text__4IGK_g("OK",null,
        0L,0L,null,
        null,null,0L,
        null,null,0L,
        0,false,0,0,
        null,null,composer,6,
        0,131070)
    if (isTraceInProgress()) {
      traceEventEnd()
    }
  }
}
