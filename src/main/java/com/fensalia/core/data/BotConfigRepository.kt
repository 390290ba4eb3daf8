package com.fensalia.core.data

import com.google.firebase.firestore.FirebaseFirestore
import com.fensalia.core.util.BotConfig
import kotlinx.coroutines.tasks.await
import java.util.concurrent.CancellationException

class BotConfigRepository {

    suspend fun load(): BotConfig {
        return try {
            val snap = FirebaseFirestore.getInstance()
                .collection("app_config").document("bots").get().await()
            if (snap.exists()) BotConfig.parse(snap.data) else BotConfig.DEFAULT
        } catch (e: CancellationException) {
            // Coroutine cancelled: propagate, do NOT swallow into DEFAULT.
            throw e
        } catch (e: Exception) {
            // Any other failure falls back to the default config.
            BotConfig.DEFAULT
        }
    }
}
