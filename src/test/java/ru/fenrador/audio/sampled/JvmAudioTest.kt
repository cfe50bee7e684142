/*
 * Tests the Java Sound controller directly: duration, playback, line release on dispose,
 * independent instances, and reading volume back.
 */
package ru.fenrador.audio.sampled

import javax.sound.sampled.AudioSystem
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds
import ru.fenrador.audio.accepted
import ru.fenrador.audio.toneFile
import ru.fenrador.audio.toneWav
import ru.fenrador.misc.Disposable

class JvmAudioTest {
    @Test
    fun `the Java Sound controller loads a WAV, plays an instance and closes its clip`() {
        val instance = JvmAudioController.load(toneFile(1.0).path).accepted().create()
        assertEquals(1.seconds, instance.duration)
        instance.play(false)
        // The stand-in device takes the clip at once, so it runs only a short while.
        repeat(100) { if (!instance.isPlaying) Thread.sleep(10) }
        assertTrue(instance.isPlaying)
        instance.stop()
        assertFalse(instance.isPlaying)
        // Counts the source lines open across all mixers.
        val openLines = { AudioSystem.getMixerInfo().sumOf { AudioSystem.getMixer(it).sourceLines.size } }
        val before = openLines()
        (instance as Disposable).dispose()
        // Disposing must close exactly one line, the one the instance opened.
        assertEquals(before - 1, openLines())
    }

    @Test
    fun `each instance of a source opens on the whole stream`() {
        val source = JvmAudioController.decode(toneWav(1.0), "wav").accepted()
        // The first instance is discarded; the second must still see the full stream.
        source.create()
        assertEquals(1.seconds, source.create().duration)
    }

    @Test
    fun `volume reads back as it was set`() {
        val instance = JvmAudioController.decode(toneWav(0.1), "wav").accepted().create()
        instance.volume = 0.5f
        // Volume is compared within 0.0001, not exactly.
        assertEquals(0.5f, instance.volume, 0.0001f)
    }
}
