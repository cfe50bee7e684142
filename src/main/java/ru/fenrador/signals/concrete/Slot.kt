package ru.fenrador.signals.concrete

/**
 * The handle that subscribing to a future returns.
 */
class Slot
