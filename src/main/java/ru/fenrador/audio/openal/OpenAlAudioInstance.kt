package ru.fenrador.audio.openal

import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration

import org.lwjgl.openal.AL10.*

import ru.fenrador.audio.AudioInstance
import ru.fenrador.audio.openal.OpenAlAudioController.Companion.checkAlErrors
import ru.fenrador.misc.Disposable
import ru.fenrador.misc.toFloat

/**
 * One OpenAL source playing its OpenAlAudioSource's buffer; dispose deletes only this source,
 * never the shared buffer.
 */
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

	override var currentTime: Duration
		get() {
			return alGetSourcef(handle, 4132).toDouble().toDuration(DurationUnit.SECONDS)
		}
		set(value) {
			alSourcef(handle, 4132, value.toFloat(DurationUnit.SECONDS))
		}

	override var volume: Float = 1f
		set(value) {
			alSourcef(handle, 4106, value)
			field = value
		}
	override var speed: Float = 1f
		set(value) {
			alSourcef(handle, 4099, value)
			field = value
		}

	override var pan: Float = 0f
		set(value) {
			alSource3f(handle, 4100, value, 0f, 0f)
			field = value
		}


	override fun play(loop: Boolean) {
		// Calling play again with the same loop flag while playing is ignored, so playback does
		// not restart.
		if (isPlaying && loop == looping) return
		looping = loop
		alSourcei(handle, 4103, if (loop) 1 else 0)
		alSourcePlay(handle)
	}

	override fun stop() {
		alSourceStop(handle)
	}

	override fun pause() {
		alSourcePause(handle)
	}

	init {
		// Clears stale errors before the new source is configured.
		checkAlErrors()
		alSourcei(handle, 4105, source.handle)
		alSourcef(handle, 4099, 1f)
		alSourcef(handle, 4106, 1f)
		alSource3f(handle, 4100, 0f, 0f, 0f)
		alSource3f(handle, 4102, 0f, 0f, 0f)
		alSourcei(handle, 4103, 0)
		// Coordinates are relative to the listener.
		alSourcei(handle, AL_SOURCE_RELATIVE, AL_TRUE)
		alSourcef(handle, 4131, 1f)
		alSourcef(handle, 4128, 0.5f)
		duration = source.duration
	}
}
