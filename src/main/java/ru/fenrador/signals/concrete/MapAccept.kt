package ru.fenrador.signals.concrete

import ru.fenrador.misc.Either
import ru.fenrador.misc.Left
import ru.fenrador.misc.Right
import ru.fenrador.signals.api.CustomEitherFuture

/**
 * Maps an accepted value: Right is accepted, Left rejected, and a rejection passes through.
 * The futures here are settled when made, so the mapped one is known on return; whatever
 * the transform throws reaches the caller.
 */
fun <T, E, U> CustomEitherFuture<(T) -> Unit, (E) -> Unit, Slot>.mapAccept(
	transform: (T) -> Either<E, U>,
): CustomEitherFuture<(U) -> Unit, (E) -> Unit, Slot> {
	// lateinit works because exactly one callback runs before return; reading it unset would
	// throw.
	lateinit var mapped: CustomEitherFuture<(U) -> Unit, (E) -> Unit, Slot>
	onAccept {
		mapped = when (val result = transform(it)) {
			is Left -> CustomEitherFuture.reject(result.value)
			is Right -> CustomEitherFuture.accept(result.value)
		}
	}
	// A rejection keeps its error and skips the transform.
	onReject { mapped = CustomEitherFuture.reject(it) }
	return mapped
}
