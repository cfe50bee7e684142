/*
 * Declares loading audio from a file path, yielding an AudioSource or a ResourceLoadError.
 */
package ru.fenrador.audio

import ru.fenrador.multiplatform.loader.ResourceLoadError
import ru.fenrador.signals.api.CustomEitherFuture
import ru.fenrador.signals.concrete.Slot

interface AudioLoader {
	fun load(filePath: String): CustomEitherFuture<(AudioSource) -> Unit, (ResourceLoadError) -> Unit, Slot>
}
