/*
 * Declares a single-method contract for objects that can be disposed.
 */
package ru.fenrador.misc

interface Disposable {
	fun dispose()
}
