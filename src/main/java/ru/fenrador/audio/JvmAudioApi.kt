/*
 * Picks one backend for loading and decoding: OpenAL when its controller constructs without
 * throwing, otherwise JvmAudioController.
 */
package ru.fenrador.audio

import ru.fenrador.audio.openal.OpenAlAudioController
import ru.fenrador.audio.sampled.JvmAudioController

/**
 * runCatching swallows any exception from the constructor, including its check failures and
 * IllegalStateException, and turns it into null.
 */
private val openalController = runCatching { OpenAlAudioController() }.getOrNull()
val audioLoader: AudioLoader = openalController ?: JvmAudioController
val audioDecoder: AudioDecoder = openalController ?: JvmAudioController
