package ru.fenrador.audio.sampled

import javax.sound.sampled.AudioInputStream
import ru.fenrador.audio.AudioInstance
import ru.fenrador.audio.AudioSource

/**
 * Every instance created from this source opens a clip on the whole stream, reset to the mark
 * set here.
 */
class JvmAudioSource(val nativeStream: AudioInputStream) : AudioSource {
    init {
        nativeStream.mark(Int.MAX_VALUE)
    }

    override fun create(): AudioInstance {
        return JvmAudioInstance(this)
    }

    override fun dispose() {

    }
}
