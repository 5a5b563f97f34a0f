/*
 * Keeps the total of finished runs in accumulatedMs and the start of the current run in
 * startedAtMs, both read from SystemClock.elapsedRealtime, which keeps counting through deep
 * sleep.
 */
package com.calsania.stopwatch

import android.os.SystemClock

/**
 * Measures running time in seconds. start() after pause() resumes accumulating; reset() and stop()
 * clear the total and leave it stopped.
 */
class Stopwatch {
    private var accumulatedMs = 0L
    private var startedAtMs = 0L
    private var running = false

    fun start() {
        // A second start while running is ignored, so startedAtMs cannot move and lose time.
        if (running) return
        startedAtMs = SystemClock.elapsedRealtime()
        running = true
    }

    fun pause() {
        if (!running) return
        accumulatedMs += SystemClock.elapsedRealtime() - startedAtMs
        running = false
    }

    fun reset() {
        accumulatedMs = 0L
        running = false
    }

    fun stop() {
        reset()
    }

    fun elapsed(): Double {
        val runningMs = if (running) SystemClock.elapsedRealtime() - startedAtMs else 0L
        // For example, 1500 ms paused plus 250 ms of the current run gives 1.75.
        return (accumulatedMs + runningMs) / 1000.0
    }
}
