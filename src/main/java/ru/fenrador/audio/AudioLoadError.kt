/*
 * Carries a text message as a ResourceLoadError for audio loading.
 */
package ru.fenrador.audio

import ru.fenrador.multiplatform.loader.ResourceLoadError

data class AudioLoadError(val message: String) : ResourceLoadError
