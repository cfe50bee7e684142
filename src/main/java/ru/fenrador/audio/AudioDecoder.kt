/*
 * Declares how raw audio bytes and an extension become an AudioSource or a String error.
 */
package ru.fenrador.audio

import ru.fenrador.signals.api.CustomEitherFuture
import ru.fenrador.signals.concrete.Slot

interface AudioDecoder {
	fun decode(byteArray: ByteArray, extension: String): CustomEitherFuture<(AudioSource) -> Unit, (String) -> Unit, Slot>
}
