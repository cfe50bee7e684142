/*
 * Turns audio bytes into JvmAudioSource objects through Java Sound. load fetches the bytes through
 * resourceLoader and maps a successful load into a source. decode converts bytes already in memory
 * at once and returns an already-accepted future.
 */
package ru.fenrador.audio.sampled

import java.io.ByteArrayInputStream
import javax.sound.sampled.AudioSystem
import ru.fenrador.audio.AudioDecoder
import ru.fenrador.audio.AudioLoader
import ru.fenrador.audio.AudioSource
import ru.fenrador.misc.Right
import ru.fenrador.multiplatform.loader.ResourceLoadError
import ru.fenrador.multiplatform.loader.resourceLoader
import ru.fenrador.signals.api.CustomEitherFuture
import ru.fenrador.signals.concrete.Slot
import ru.fenrador.signals.concrete.mapAccept

object JvmAudioController : AudioLoader, AudioDecoder {
    override fun load(filePath: String): CustomEitherFuture<(AudioSource) -> Unit, (ResourceLoadError) -> Unit, Slot> {
        return resourceLoader.loadBytes(filePath).mapAccept {
            // getAudioInputStream needs a stream that supports mark and reset to detect the
            // format; ByteArrayInputStream supports both, and JvmAudioSource relies on this to
            // mark and rewind it.
            val audioStream = AudioSystem.getAudioInputStream(ByteArrayInputStream(it))
            Right(JvmAudioSource(audioStream))
        }
    }

    override fun decode(byteArray: ByteArray, extension: String): CustomEitherFuture<(AudioSource) -> Unit, (String) -> Unit, Slot> {
        // The conversion runs on the caller's thread, so an unrecognized format throws from decode
        // itself rather than reaching the String error callback.
        val audioStream = AudioSystem.getAudioInputStream(ByteArrayInputStream(byteArray))
        return CustomEitherFuture.accept(JvmAudioSource(audioStream))
    }

}
