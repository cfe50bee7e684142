/*
 * Opens an OpenAL device and context at construction and turns audio bytes into OpenAL-backed
 * sources. The init block opens the default device, requires ALC 1.0, creates a context and binds
 * it either to the calling thread or process-wide. It then builds AL capabilities and places the
 * listener. Both load and decode read the bytes through Java Sound's AudioInputStream and wrap the
 * stream in an OpenAlAudioSource, whose constructor issues AL calls that need this context to be
 * current. dispose undoes the setup in reverse order.
 */
package ru.fenrador.audio.openal

import io.github.oshai.kotlinlogging.KotlinLogging

import java.io.ByteArrayInputStream
import java.nio.ByteBuffer
import java.nio.IntBuffer

import javax.sound.sampled.AudioSystem

import org.lwjgl.openal.AL
import org.lwjgl.openal.AL10.*
import org.lwjgl.openal.ALC
import org.lwjgl.openal.ALC11
import org.lwjgl.openal.ALC11.*
import org.lwjgl.openal.ALCCapabilities
import org.lwjgl.openal.ALCapabilities
import org.lwjgl.openal.ALUtil
import org.lwjgl.openal.EXTThreadLocalContext
import org.lwjgl.system.MemoryUtil
import org.lwjgl.system.MemoryUtil.NULL

import ru.fenrador.audio.AudioDecoder
import ru.fenrador.audio.AudioLoader
import ru.fenrador.audio.AudioSource
import ru.fenrador.misc.Disposable
import ru.fenrador.misc.Right
import ru.fenrador.multiplatform.loader.ResourceLoadError
import ru.fenrador.multiplatform.loader.resourceLoader
import ru.fenrador.signals.api.CustomEitherFuture
import ru.fenrador.signals.concrete.Slot
import ru.fenrador.signals.concrete.mapAccept

class OpenAlAudioController : AudioLoader, AudioDecoder, Disposable {
	/**
	 * Capabilities of the opened device; they decide which ALC versions and extensions init uses.
	 */
	private val deviceCaps: ALCCapabilities
	private val contextCaps: ALCapabilities
	/**
	 * Native context handle, 0 until init creates it; dispose derives the device from it.
	 */
	private var contextHandle: Long = 0
	/**
	 * True when the context is bound to one thread rather than the whole process; dispose clears
	 * the matching binding.
	 */
	private var useTLC = false

	/**
	 * Format parsing runs inside the mapping block on the loaded bytes; nothing in this block
	 * catches an exception from getAudioInputStream.
	 */
	override fun load(filePath: String): CustomEitherFuture<(AudioSource) -> Unit, (ResourceLoadError) -> Unit, Slot> {
		return resourceLoader.loadBytes(filePath).mapAccept { bytes->
			val audioStream = AudioSystem.getAudioInputStream(ByteArrayInputStream(bytes))
			Right(OpenAlAudioSource(audioStream))
		}
	}

	/**
	 * Parses on the calling thread before any future is built, so an unsupported format throws
	 * from decode itself.
	 */
	override fun decode(byteArray: ByteArray, extension: String): CustomEitherFuture<(AudioSource) -> Unit, (String) -> Unit, Slot> {
		val audioStream = AudioSystem.getAudioInputStream(ByteArrayInputStream(byteArray))
		return CustomEitherFuture.accept(OpenAlAudioSource(audioStream))
	}

	/**
	 * The device handle must be read from the context before the context is destroyed, and the
	 * context is unbound before that.
	 */
	override fun dispose() {
		val deviceHandle = alcGetContextsDevice(contextHandle)
		alcMakeContextCurrent(NULL)

		// Clears the LWJGL capabilities binding of the same kind init chose: per thread when
		// useTLC, otherwise per process.
		if (useTLC) {
			AL.setCurrentThread(null)
		} else {
			AL.setCurrentProcess(null)
		}

		MemoryUtil.memFree(contextCaps.addressBuffer)
		alcDestroyContext(contextHandle)
		alcCloseDevice(deviceHandle)
	}

	init {
		// A null name opens the default output device.
		val deviceHandle: Long = alcOpenDevice(null as ByteBuffer?)

		deviceCaps = ALC.createCapabilities(deviceHandle)
		// Fails construction without ALC 1.0, which makes JvmAudioApi fall back to the other
		// controller.
		check(deviceCaps.OpenALC10)

		logger.debug { "OpenALC10  : ${deviceCaps.OpenALC10}"}
		logger.debug { "OpenALC11  : ${deviceCaps.OpenALC11}"}
		logger.debug { "ALC_EXT_EFX: ${deviceCaps.ALC_EXT_EFX}"}

		// Devices are listed only with ALC 1.1; a null list is only logged through checkAlcErrors
		// and does not stop construction.
		if (deviceCaps.OpenALC11) {
			val devices = ALUtil.getStringList(NULL, ALC11.ALC_ALL_DEVICES_SPECIFIER)
			if (devices == null) {
				checkAlcErrors(NULL)
			} else {
				devices.forEachIndexed { i, device ->
					logger.debug { "$i. $device"}
				}
			}
		}
		val defaultDeviceSpecifier = alcGetString(NULL, ALC11.ALC_DEFAULT_DEVICE_SPECIFIER)
		// Construction fails when no default device specifier is reported.
		check(defaultDeviceSpecifier != null)
		logger.debug{"Default device: $defaultDeviceSpecifier"}
		logger.debug{"ALC device specifier: ${alcGetString(deviceHandle, ALC11.ALC_DEVICE_SPECIFIER)}"}

		// A null attribute list creates the context with default attributes.
		contextHandle = alcCreateContext(deviceHandle, null as IntBuffer?)
		checkAlcErrors(deviceHandle)
		// The && short-circuits, so alcSetThreadContext is called only when the extension exists.
		// If it is missing or refused, the context is made current process-wide, and if that is
		// refused too, construction throws.
		useTLC = deviceCaps.ALC_EXT_thread_local_context && EXTThreadLocalContext.alcSetThreadContext(contextHandle)
		if (!useTLC && !alcMakeContextCurrent(contextHandle)) {
			throw IllegalStateException()
		}

		checkAlcErrors(deviceHandle)
		// Follows the binding above because AL capabilities are created for the context that is
		// now current.
		contextCaps = AL.createCapabilities(deviceCaps)

		logger.debug{"ALC_FREQUENCY     : ${alcGetInteger(deviceHandle, ALC_FREQUENCY)}Hz"}
		logger.debug{"ALC_REFRESH       : ${alcGetInteger(deviceHandle, ALC_REFRESH)}Hz"}
		logger.debug{"ALC_SYNC          : ${alcGetInteger(deviceHandle, ALC_SYNC) == ALC_TRUE }"}
		logger.debug{"ALC_MONO_SOURCES  : ${alcGetInteger(deviceHandle, ALC_MONO_SOURCES)}"}
		logger.debug{"ALC_STEREO_SOURCES: ${alcGetInteger(deviceHandle, ALC_STEREO_SOURCES)}"}

		// Only logs and clears a pending AL error; the result is ignored.
		checkAlErrors()
		// Places the listener at (0,0,1), facing +z with +y up.
		alListener3f(AL_POSITION, 0.0f, 0.0f, 1.0f)
		alListener3f(AL_VELOCITY, 0.0f, 0.0f, 0.0f)
		alListenerfv(AL_ORIENTATION, floatArrayOf(0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f))
	}

	companion object {
		private val logger = KotlinLogging.logger { }

		/**
		 * Reading alGetError also clears the pending AL error. Returns true when there was none,
		 * otherwise logs a described warning and returns false. It needs a current context.
		 */
		fun checkAlErrors(): Boolean {
			val error = alGetError()
			if (error == AL_NO_ERROR) {
				return true
			}

			logger.warn {  when (error) {
				AL_INVALID_NAME -> "$error: a bad name (ID) was passed to an OpenAL function"
				AL_INVALID_ENUM -> "$error: an invalid enum value was passed to an OpenAL function"
				AL_INVALID_VALUE -> "$error: an invalid value was passed to an OpenAL function"
				AL_INVALID_OPERATION -> "$error: the requested operation is not valid"
				AL_OUT_OF_MEMORY -> "$error: the requested operation resulted in OpenAL running out of memory"
				else -> "$error: unknown openAL error"
			}}
			return false
		}

		/**
		 * Same as checkAlErrors but for ALC errors; with NULL it queries errors that are not tied
		 * to a device.
		 */
		private fun checkAlcErrors(deviceId: Long): Boolean {
			val error = alcGetError(deviceId)
			if (error == ALC_NO_ERROR) {
				return true
			}

			logger.warn { when (error) {
				ALC_INVALID_DEVICE -> "$error: a bad device was passed to an OpenAL function"
				ALC_INVALID_CONTEXT -> "$error: a bad context was passed to an OpenAL function"
				ALC_INVALID_ENUM -> "$error: an invalid enum value was passed to an OpenAL function"
				ALC_INVALID_VALUE -> "$error: an invalid value was passed to an OpenAL function"
				ALC_OUT_OF_MEMORY -> "$error: the requested operation resulted in OpenAL running out of memory"
				else -> "$error: unknown openALC error"
			}	}
			return false
		}
	}

}
