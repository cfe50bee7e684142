/*
 * Plays one source through a Java Sound Clip, with seeking, volume and pan. Construction registers
 * the listener, rewinds the source's shared stream to its mark and opens the clip on it. It then
 * looks up optional float controls; a missing control stays null, so its getter returns NaN and
 * its setter does nothing. Positions are clip microseconds converted to Duration.
 */
package ru.fenrador.audio.sampled

import javax.sound.sampled.AudioSystem
import javax.sound.sampled.FloatControl
import javax.sound.sampled.LineEvent
import javax.sound.sampled.LineListener
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import ru.fenrador.audio.AudioInstance
import ru.fenrador.misc.Disposable

class JvmAudioInstance(override val source:JvmAudioSource) : AudioInstance, LineListener, Disposable {
    private val nativeClip = AudioSystem.getClip()
    /**
     * Set when the clip reports STOP, which follows stop, pause or reaching the end.
     */
    private var hasStopSignal = false

    private var gainControl: FloatControl? = null
    private var panControl: FloatControl? = null

    init {
        nativeClip.addLineListener(this)
        // All instances of a source share one stream and open reads it through, so without this
        // reset a second instance would open an exhausted stream.
        source.nativeStream.reset()
        nativeClip.open(source.nativeStream)

        controlIfSupported(FloatControl.Type.VOLUME)
        gainControl = controlIfSupported(FloatControl.Type.MASTER_GAIN)
        panControl = controlIfSupported(FloatControl.Type.PAN)
    }

    /**
     * Initialized after the init block, so the clip is already open and its length is known.
     */
    override val duration = nativeClip.microsecondLength.toDuration(DurationUnit.MICROSECONDS)

    private fun controlIfSupported(type:FloatControl.Type):FloatControl? {
        return if (nativeClip.isControlSupported(type)) {
            nativeClip.getControl(type) as? FloatControl
        } else {
            null
        }
    }
    override var currentTime: Duration
        get() {
            return nativeClip.microsecondPosition.toDuration(DurationUnit.MICROSECONDS)
        }
        set(value) {
            nativeClip.microsecondPosition = value.inWholeMicroseconds
        }

    override val isPlaying: Boolean
        get() = nativeClip.isRunning

    // Playback speed is not supported by the sampled clip
    override var speed: Float
        get() = Float.NaN
        set(next) {
        }

    override var volume: Float
        get() {
            // Linear in the control's units: on a -80 to 6 range, a value of 0 reads as 80/86 ≈
            // 0.93.
            return gainControl?.let { (it.value - it.minimum) / (it.maximum - it.minimum) } ?: Float.NaN
        }
        set(next) {
            gainControl?.let {
                val volume = next.coerceIn(0f..1f)
                // For example, 0.5 on a -80 to 6 range sets -80 + 0.5 × 86 = -37.
                it.value = it.minimum + volume * (it.maximum - it.minimum)
            }

        }

    override var pan: Float
        get() {
            return panControl?.value ?: Float.NaN
        }
        set(next) {
            panControl?.let {
                it.value = next.coerceIn(it.minimum, it.maximum)
            }
        }


    override fun play(loop: Boolean) {
        // At the last frame, rewind so play restarts instead of ending at once.
        if (nativeClip.framePosition  == nativeClip.frameLength) {
            currentTime = Duration.ZERO
        }
        if (loop) {
            nativeClip.loop(Int.MAX_VALUE)
        } else {
            nativeClip.start()
        }
    }

    override fun stop() {
        // Unlike pause, stop rewinds, so the next play starts from the beginning.
        currentTime = Duration.ZERO
        nativeClip.stop()
    }

    override fun pause() {
        nativeClip.stop()
    }

    override fun dispose() {
        nativeClip.close()
    }

    override fun update(event: LineEvent) {
        if (LineEvent.Type.START == event.type) {

        } else if (LineEvent.Type.STOP == event.type) {
            hasStopSignal = true
        }
    }

}
