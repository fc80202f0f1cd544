/*
 * Sends every message to logcat at the matching level, and also appends it to a file when logFile
 * is set. logFile starts null and init only sets it to null again, so in this code writing stops
 * after the logcat call. When a file is set, write builds one line with a timestamp, level, tag,
 * thread name, message and optional stack trace. It then rotates the file and appends the line
 * under a single lock.
 */
package com.brileria.jsq.utils

import android.content.Context
import android.util.Log
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object AppLogger {
    private const val DEFAULT_TAG = "AppLogger"
    private const val LOG_DIR_NAME = "logs"
    private const val LOG_FILE_NAME = "app-debug.log"
    /**
     * 2 MiB, which is 2,097,152 bytes. The size is checked before each append, so the file can
     * pass this limit by one line before it is rotated.
     */
    private const val MAX_BYTES = 2L * 1024L * 1024L
    /**
     * After a rename, the newest matching files up to this count are kept and the older ones are
     * deleted.
     */
    private const val KEEP_ROTATIONS = 3

    private val lock = Any()
    private val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    /**
     * Volatile, so a value set on one thread is seen by writers on other threads. write reads it
     * only once, into a local.
     */
    @Volatile
    private var logFile: File? = null

    // File logging is disabled: only logcat output remains
    fun init(context: Context) {
        logFile = null
    }

    fun currentLogFileAbsolutePath(): String? = logFile?.absolutePath

    fun d(tag: String, message: String) = write("D", tag, message, null)
    fun i(tag: String, message: String) = write("I", tag, message, null)

    fun w(tag: String, message: String, t: Throwable? = null) =
        write("W", tag, message, t)

    fun e(tag: String, message: String, t: Throwable? = null) =
        write("E", tag, message, t)

    private fun write(level: String, tag: String, message: String, throwable: Throwable?) {
        when (level) {
            "D" -> Log.d(tag, message, throwable)
            "I" -> Log.i(tag, message, throwable)
            "W" -> Log.w(tag, message, throwable)
            else -> Log.e(tag, message, throwable)
        }

        // A null file ends the call here, so only the logcat output happens.
        val file = logFile ?: return
        val line = buildString {
            append(timeFormat.format(Date()))
            append(" ")
            append(level)
            append("/")
            append(tag)
            append(" [")
            append(Thread.currentThread().name)
            append("] ")
            append(message)
            if (throwable != null) {
                append('\n')
                append(stackTraceToString(throwable))
            }
            append('\n')
        }

        // The lock makes the rotate and append one step, so no append can land while another
        // thread renames the file.
        synchronized(lock) {
            rotateIfNeeded(file)
            // A write failure is reported to logcat rather than thrown to the caller.
            runCatching { file.appendText(line, Charsets.UTF_8) }
                .onFailure { Log.w(DEFAULT_TAG, "Failed writing log file: ${it.message}", it) }
        }
    }

    private fun rotateIfNeeded(file: File) {
        if (!file.exists()) return
        if (file.length() <= MAX_BYTES) return

        val dir = file.parentFile ?: return
        val stamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
        val rotated = File(dir, "app-debug.$stamp.log")

        // renameTo reports failure by returning false, which is not checked, so pruning runs
        // anyway.
        runCatching { file.renameTo(rotated) }

        // Files are sorted newest first by modification time, so drop(KEEP_ROTATIONS) removes only
        // the older ones.
        val candidates = dir.listFiles { _, name ->
            name.startsWith("app-debug.") && name.endsWith(".log")
        }?.sortedByDescending { it.lastModified() }.orEmpty()

        candidates.drop(KEEP_ROTATIONS).forEach { runCatching { it.delete() } }
    }

    private fun stackTraceToString(throwable: Throwable): String {
        val writer = StringWriter()
        // printStackTrace also writes the "Caused by" sections, so the full cause chain ends up in
        // the line.
        throwable.printStackTrace(PrintWriter(writer))
        return writer.toString()
    }
}
