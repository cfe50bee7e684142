/*
 * Reads a whole AudioInputStream into one OpenAL buffer at construction and computes its duration.
 * Every instance created from the source shares that buffer.
 */
package ru.fenrador.audio.openal

import javax.sound.sampled.AudioInputStream

import kotlin.math.roundToInt
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import org.lwjgl.openal.AL10.*

import ru.fenrador.audio.AudioInstance
import ru.fenrador.audio.AudioSource
import ru.fenrador.audio.openal.OpenAlAudioController.Companion.checkAlErrors
import ru.fenrador.misc.toDirectByteBuffer

class OpenAlAudioSource(val audioStream: AudioInputStream) : AudioSource {
	val handle: Int
	val duration: Duration
	override fun create(): AudioInstance {
		return OpenAlAudioInstance(this)
	}

	override fun dispose() {
		alDeleteBuffers(handle)
	}

	init {
		handle = alGenBuffers()
		checkAlErrors()
		val bytes = audioStream.readAllBytes()
		val audioFormat = audioStream.format
		val sample = audioFormat.sampleSizeInBits
		val channels = audioFormat.channels
		val frequency = audioFormat.frameRate.roundToInt()
		// frameLength counts frames, so 88200 frames at 44100 Hz gives a duration of 2 s.
		val lengthInSamples = audioStream.frameLength
		duration = (lengthInSamples.toDouble() / frequency).toDuration(DurationUnit.SECONDS)
		// Only 8- or 16-bit mono or stereo maps to an AL format; anything else throws and fails
		// construction.
		val openAlFormat = if (channels == 1 && sample == 8) {
			AL_FORMAT_MONO8
		} else if (channels == 1 && sample == 16) {
			AL_FORMAT_MONO16
		} else if (channels == 2 && sample == 8) {
			AL_FORMAT_STEREO8
		} else {
			if (channels != 2 || sample != 16) {
				throw Exception("Expected channels 1 or 2, actual: $channels. Expected samples 8 or 16, actual: $sample")
			}

			AL_FORMAT_STEREO16
		}

		// The bytes are passed unconverted, with the rounded frame rate as the frequency.
		alBufferData(handle, openAlFormat, bytes.toDirectByteBuffer(), frequency)
	}
}
