package com.fensalia.core.data

import android.content.Context

/** The Lounge's data side. */
class LoungeRepository {
    companion object {
        /** Forgets what this phone keeps of the Lounge (sign-out). */
        fun clearLocal(context: Context) {
            context.getSharedPreferences("lounge", Context.MODE_PRIVATE).edit().clear().commit()
        }
    }
}
