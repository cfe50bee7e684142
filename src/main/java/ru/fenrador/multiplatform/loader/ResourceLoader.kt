/*
 * Reads a file on the calling thread and wraps the outcome in an already-settled future. It
 * accepts the bytes, or rejects with a FileReadError that carries the path and the reason. The
 * shared resourceLoader value exposes the same object.
 */
package ru.fenrador.multiplatform.loader

import java.io.File
import java.io.IOException

import ru.fenrador.signals.api.CustomEitherFuture
import ru.fenrador.signals.concrete.Slot

interface ResourceLoadError

data class FileReadError(val path: String, val reason: String) : ResourceLoadError

/**
 * Reads files synchronously, on the calling thread.
 */
object FileResourceLoader {
	fun loadBytes(filePath: String): CustomEitherFuture<(ByteArray) -> Unit, (ResourceLoadError) -> Unit, Slot> {
		val bytes = try {
			File(filePath).readBytes()
		} catch (e: IOException) {
			// The exception message is used when present, otherwise its toString, so the reason is
			// never null.
			return CustomEitherFuture.reject(FileReadError(filePath, e.message ?: e.toString()))
		}
		return CustomEitherFuture.accept(bytes)
	}
}

val resourceLoader = FileResourceLoader
