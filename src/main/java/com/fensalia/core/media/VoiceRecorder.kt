package com.fensalia.core.media

import android.content.Context
import android.media.MediaRecorder
import java.io.File

/** Records a voice clip (AAC in an .m4a file) in the cache folder. */
class VoiceRecorder(private val context: Context) {
    private var recorder: MediaRecorder? = null
    private var file: File? = null

    /** Starts recording; false when the microphone can't be had. */
    fun start(): Boolean {
        cancel()
        val out = File.createTempFile("voice", ".m4a", context.cacheDir)
        val r = MediaRecorder(context)
        return try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setMaxDuration(MAX_MS)
            r.setOutputFile(out.path)
            r.prepare()
            r.start()
            recorder = r; file = out
            true
        } catch (e: Exception) {
            r.release(); out.delete()
            false
        }
    }

    /** Stops and hands back the clip, or null when nothing usable was recorded. */
    fun stop(): File? {
        val r = recorder ?: return null
        val out = file
        recorder = null; file = null
        val ok = runCatching { r.stop() }.isSuccess
        r.release()
        return out?.takeIf { ok && it.length() > 0 } ?: run { out?.delete(); null }
    }

    /** Stops and throws the clip away. */
    fun cancel() {
        stop()?.delete()
    }

    companion object {
        const val MAX_MS = 60_000
    }
}
