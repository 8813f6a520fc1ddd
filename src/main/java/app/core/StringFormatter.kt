package app.core

/** Holder the callers take before formatting a string with String.format. */
object StringFormatter
