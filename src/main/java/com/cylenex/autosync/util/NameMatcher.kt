/*
 * Matches through commons-io's wildcardMatch, which takes the name first and the pattern second,
 * and compares without case on every platform.
 */
package com.cylenex.autosync.util

import org.apache.commons.io.FilenameUtils
import org.apache.commons.io.IOCase

object NameMatcher {
    /**
     * Whether name matches pattern, ignoring case. The pattern may hold the wildcards '?' and '*',
     * e.g. "Photo*" matches "Photos".
     */
    @JvmStatic
    fun matches(pattern: String, name: String): Boolean =
        FilenameUtils.wildcardMatch(name, pattern, IOCase.INSENSITIVE)
}
