package ru.fenrador.misc

import java.nio.ByteBuffer
import java.nio.ByteOrder

import kotlin.time.Duration
import kotlin.time.DurationUnit

/**
 * Goes through Double, so precision past a Float's 24-bit mantissa is lost.
 */
fun Duration.toFloat(unit: DurationUnit): Float = toDouble(unit).toFloat()

/**
 * Native code reads only direct buffers, so the bytes are copied into one, positioned at 0.
 */
fun ByteArray.toDirectByteBuffer(): ByteBuffer =
	ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder()).put(this).flip()
