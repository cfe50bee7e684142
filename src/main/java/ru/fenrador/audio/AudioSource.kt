/*
 * A disposable audio resource from which playable AudioInstance objects are created.
 */
package ru.fenrador.audio

import ru.fenrador.misc.Disposable

interface AudioSource : Disposable {
	fun create(): AudioInstance
}
