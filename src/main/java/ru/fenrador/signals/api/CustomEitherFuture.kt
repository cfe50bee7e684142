package ru.fenrador.signals.api

import ru.fenrador.misc.Either
import ru.fenrador.misc.Left
import ru.fenrador.misc.Right
import ru.fenrador.signals.concrete.Slot

/**
 * A result that is either accepted or rejected. A and R are the callback types of the two sides,
 * S what subscribing returns.
 */
interface CustomEitherFuture<A, R, S> {
	/**
	 * A callback given once the result is known runs at once.
	 */
	fun onAccept(callback: A): S
	/**
	 * Runs the callback only on rejection, at once if already rejected.
	 */
	fun onReject(callback: R): S

	companion object {
		/**
		 * Both build a settled future; the other side's type is left to inference.
		 */
		fun <T, E> accept(value: T): CustomEitherFuture<(T) -> Unit, (E) -> Unit, Slot> = SettledFuture(Right(value))
		fun <T, E> reject(error: E): CustomEitherFuture<(T) -> Unit, (E) -> Unit, Slot> = SettledFuture(Left(error))
	}
}

/**
 * A future made with its result, so each callback runs at once or never.
 */
private class SettledFuture<T, E>(private val result: Either<E, T>) : CustomEitherFuture<(T) -> Unit, (E) -> Unit, Slot> {
	override fun onAccept(callback: (T) -> Unit): Slot {
		if (result is Right) callback(result.value)
		// A fresh Slot each time, since a settled future keeps no callback to remove.
		return Slot()
	}

	override fun onReject(callback: (E) -> Unit): Slot {
		if (result is Left) callback(result.value)
		return Slot()
	}
}
