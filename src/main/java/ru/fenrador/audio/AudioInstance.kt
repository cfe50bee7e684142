package ru.fenrador.audio

import kotlin.time.Duration

/**
 * One playback of a source; each create call yields another.
 */
interface AudioInstance {
	val source: AudioSource
	val isPlaying: Boolean

	/**
	 *  Total time
	 */
	val duration: Duration
	/**
	 *  Current read timing
	 */
	var currentTime: Duration

	var volume: Float
	var speed: Float
	var pan: Float	//	-1f - left, 1f - right

	fun play(loop: Boolean)
	fun stop()
	fun pause()

}
