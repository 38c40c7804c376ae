package com.ixdatia.browser

import org.junit.runner.JUnitCore
import org.junit.runner.Request
import kotlin.system.exitProcess

/** `mvn -q test-compile exec:exec@start` entry point: boots Robolectric through JUnit and runs the driver [LaunchScreen.launch]. */
object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        val t0 = System.nanoTime()
        val result = JUnitCore().run(Request.method(LaunchScreen::class.java, "launch"))
        result.failures.forEach { System.err.println(it.trace) }
        println("start: ${if (result.wasSuccessful()) "ok" else "FAILED"} in ${(System.nanoTime() - t0) / 1_000_000} ms")
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }
}
