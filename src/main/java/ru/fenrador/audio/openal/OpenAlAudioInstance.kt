/*
 * Wraps one OpenAL source that plays the buffer of an OpenAlAudioSource. Construction generates
 * the source, attaches the buffer and resets pitch, gain, position, velocity and looping. The
 * volume, speed and pan setters write through to AL and then cache the value. The instance owns
 * the source handle and frees it in dispose, while the buffer stays with its OpenAlAudioSource.
 */
package ru.fenrador.audio.openal

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import org.lwjgl.openal.AL10.*
import org.lwjgl.openal.AL11.AL_SEC_OFFSET

import ru.fenrador.audio.AudioInstance
import ru.fenrador.audio.openal.OpenAlAudioController.Companion.checkAlErrors
import ru.fenrador.misc.Disposable
import ru.fenrador.misc.toFloat

class OpenAlAudioInstance(override val source: OpenAlAudioSource) : AudioInstance, Disposable {
	private val handle: Int = alGenSources()
	/**
	 * Null until the first play, so the first call never matches and always starts playback.
	 */
	private var looping: Boolean? = null
	override val duration: Duration
	override fun dispose() {
		alDeleteSources(handle)
		checkAlErrors()
	}

	override val isPlaying: Boolean
		get() = alGetSourcei(handle, AL_SOURCE_STATE) == AL_PLAYING

	/**
	 * Reads and writes the AL playback offset in seconds, stored as a float.
	 */
	override var currentTime: Duration
		get() {
			return alGetSourcef(handle, AL_SEC_OFFSET).toDouble().toDuration(DurationUnit.SECONDS)
		}
		set(value) {
			alSourcef(handle, AL_SEC_OFFSET, value.toFloat(DurationUnit.SECONDS))
		}

	override var volume: Float = 1f
		set(value) {
			alSourcef(handle, AL_GAIN, value)
			field = value
		}
	override var speed: Float = 1f
		set(value) {
			alSourcef(handle, AL_PITCH, value)
			field = value
		}

	override var pan: Float = 0f
		set(value) {
			// Moves the source along x; because the source is listener-relative, this acts as a
			// left-right offset.
			alSource3f(handle, AL_POSITION, value, 0f, 0f)
			field = value
		}


	override fun play(loop: Boolean) {
		// An instance already playing with the same loop mode is left alone; a changed mode
		// reapplies AL_LOOPING and calls play again.
		if (isPlaying && loop == looping) return
		looping = loop
		alSourcei(handle, AL_LOOPING, if (loop) AL_TRUE else AL_FALSE)
		alSourcePlay(handle)
	}

	override fun stop() {
		alSourceStop(handle)
	}

	override fun pause() {
		alSourcePause(handle)
	}

	init {
		checkAlErrors()
		alSourcei(handle, AL_BUFFER, source.handle)
		alSourcef(handle, AL_PITCH, 1f)
		alSourcef(handle, AL_GAIN, 1f)
		alSource3f(handle, AL_POSITION, 0f, 0f, 0f)
		alSource3f(handle, AL_VELOCITY, 0f, 0f, 0f)
		alSourcei(handle, AL_LOOPING, AL_FALSE)
		// Makes the position relative to the listener, which pan relies on.
		alSourcei(handle, AL_SOURCE_RELATIVE, AL_TRUE)
		alSourcef(handle, AL_MAX_DISTANCE, 1f)
		alSourcef(handle, AL_REFERENCE_DISTANCE, 0.5f)
		duration = source.duration
	}
}
