/*
 * Tests the audio loader and decoder on real WAV data built by toneWav and toneFile. Covers
 * loading from a path, decoding from bytes, playback state and position, and rejection of
 * unsupported input. Results are read with accepted(), which expects the future to have settled by
 * the time the call returns.
 */
package ru.fenrador.audio

import javax.sound.sampled.UnsupportedAudioFileException

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds

import ru.fenrador.audio.openal.OpenAlAudioController
import ru.fenrador.multiplatform.loader.FileReadError
import ru.fenrador.multiplatform.loader.ResourceLoadError

/**
 * Runs on the stand-in devices in stubs/, which surefire points OpenAL Soft and ALSA at.
 */
class AudioTest {
	@Test
	fun `OpenAL is the backend`() {
		// Both the loader and the decoder must resolve to the OpenAL controller.
		assertIs<OpenAlAudioController>(audioLoader)
		assertIs<OpenAlAudioController>(audioDecoder)
	}

	@Test
	fun `load accepts a WAV with its duration and rejects a missing path`() {
		// A 0.5 second tone at 8000 frames per second must report exactly 0.5 seconds.
		assertEquals(0.5.seconds, audioLoader.load(toneFile(0.5).path).accepted().create().duration)

		var error: ResourceLoadError? = null
		// error is read straight after subscribing, so the rejection must be delivered during
		// onReject itself.
		audioLoader.load("missing.wav").onReject { error = it }
		assertEquals("missing.wav", assertIs<FileReadError>(error).path)
	}

	@Test
	fun `decode gives a source of WAV bytes`() {
		assertEquals(0.5.seconds, audioDecoder.decode(toneWav(0.5), "wav").accepted().create().duration)
	}

	@Test
	fun `an OpenAL instance plays, pauses where it is, seeks and stops`() {
		val instance = audioLoader.load(toneFile(1.0).path).accepted().create()
		instance.play(false)
		assertTrue(instance.isPlaying)
		Thread.sleep(200)
		instance.pause()
		val pausedAt = instance.currentTime
		assertFalse(instance.isPlaying)
		// After about 200 ms of play, the position has to be past 100 ms.
		assertTrue(pausedAt > 100.milliseconds)
		Thread.sleep(100)
		// The position is unchanged after another 100 ms, which shows that pause holds its place.
		assertEquals(pausedAt, instance.currentTime)

		// The seek happens while paused, and play then resumes from there.
		instance.currentTime = 0.25.seconds
		assertEquals(0.25.seconds, instance.currentTime)
		instance.play(false)
		assertTrue(instance.isPlaying)
		instance.stop()
		assertFalse(instance.isPlaying)
	}

	@Test
	fun `a 24-bit WAV and bytes that are not audio are refused`() {
		// A 24-bit file makes load throw instead of rejecting, and the message names the accepted
		// channel counts and sample sizes.
		val error = assertFailsWith<Exception> { audioLoader.load(toneFile(0.1, bits = 24).path) }
		assertEquals("Expected channels 1 or 2, actual: 2. Expected samples 8 or 16, actual: 24", error.message)
		// Bytes that are not an audio file surface Java Sound's own UnsupportedAudioFileException.
		assertFailsWith<UnsupportedAudioFileException> { audioDecoder.decode(ByteArray(64), "wav") }
	}
}
