/*
 * Builds stereo tone WAVs in memory or in temporary files, and reads an accepted value out of a
 * settled future.
 */
package ru.fenrador.audio

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File

import javax.sound.sampled.AudioFileFormat
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioInputStream
import javax.sound.sampled.AudioSystem

import kotlin.math.PI
import kotlin.math.sin
import kotlin.test.fail

import ru.fenrador.signals.api.CustomEitherFuture
import ru.fenrador.signals.concrete.Slot

/**
 * A stereo WAV of a 440 Hz tone at 8000 frames a second, signed samples of the given size.
 */
fun toneWav(seconds: Double, bits: Int = 16): ByteArray {
	val channels = 2
	val rate = 8000f
	// For example, 0.5 s gives 4000 frames, so 16-bit data takes 4000 * 2 * 2 = 16000 bytes.
	val frames = (rate * seconds).toInt()
	val sampleBytes = bits / 8
	val data = ByteArray(frames * channels * sampleBytes)
	for (frame in 0 until frames) {
		// The peak is 0.3 of full scale; for 16 bits that is 0.3 * 32768, giving about ±9830.
		val sample = (sin(2 * PI * 440 * frame / rate) * 0.3 * (1L shl (bits - 1))).toLong()
		for (i in 0 until channels * sampleBytes) {
			// The byte index within each sample comes from i % sampleBytes, lowest byte first to
			// match the little-endian format, and both channels get the same sample.
			data[frame * channels * sampleBytes + i] = (sample shr (8 * (i % sampleBytes))).toByte()
		}
	}
	val out = ByteArrayOutputStream()
	val stream = AudioInputStream(ByteArrayInputStream(data), AudioFormat(rate, bits, channels, true, false), frames.toLong())
	AudioSystem.write(stream, AudioFileFormat.Type.WAVE, out)
	return out.toByteArray()
}

fun toneFile(seconds: Double, bits: Int = 16): File =
	File.createTempFile("tone", ".wav").apply {
		deleteOnExit()
		writeBytes(toneWav(seconds, bits))
	}

fun <T> CustomEitherFuture<(T) -> Unit, *, Slot>.accepted(): T {
	var value: T? = null
	onAccept { value = it }
	// This only works if onAccept runs its callback before returning; a null accepted value also
	// fails.
	return value ?: fail("not accepted")
}
