/*
 * A helper that appends a suffix; Java callers see it under ErrorMessagesKt.
 */
@file:JvmName("ErrorMessagesKt")

package unnamed

fun withSuffix(text: String, suffix: String): String = text + suffix
