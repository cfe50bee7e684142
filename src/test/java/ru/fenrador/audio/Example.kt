package ru.fenrador.audio

/**
 * Loads each file named on the command line, prints its duration and plays it once to its end.
 */
fun main(args: Array<String>) {
	for (path in args) {
		val loading = audioLoader.load(path)
		loading.onAccept { source ->
			val instance = source.create()
			println("$path: ${instance.duration}")
			instance.play(false)
			// Sleeps the nominal length first, then polls until playing really ends.
			Thread.sleep(instance.duration.inWholeMilliseconds)
			while (instance.isPlaying) Thread.sleep(10)
		}
		loading.onReject { println("$path: $it") }
	}
}
