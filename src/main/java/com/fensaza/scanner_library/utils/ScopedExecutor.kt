package com.fensaza.scanner_library.utils

import app.auth.DispatchRunnable

import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Runs commands on the executor until shut down; a command that had not run by then is dropped.
 */
class ScopedExecutor(private val executor: Executor) : Executor {
    val isShutdown = AtomicBoolean()

    override fun execute(command: Runnable) {
        if (!isShutdown.get()) {
            executor.execute(DispatchRunnable(2, this, command))
        }
    }

    fun shutdown() {
        isShutdown.set(true)
    }
}
