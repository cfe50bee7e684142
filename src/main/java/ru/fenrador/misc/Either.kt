package ru.fenrador.misc

/**
 * One of two values: Left is the error side, Right the accepted one.
 */
sealed interface Either<out L, out R>

/**
 * Left carries the error; mapAccept turns it into a rejection.
 */
data class Left<out L>(val value: L) : Either<L, Nothing>

/**
 * Right carries the accepted value.
 */
data class Right<out R>(val value: R) : Either<Nothing, R>
