/*
 * Checks how SmbPaths splits a path. Backslashes and doubled slashes both separate segments, the
 * first segment is the share and the rest is the sub-path. Null comes back when that part is
 * absent or the path is blank.
 */
package com.cylenex.smb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmbPathsTest {
    @Test
    public void splitsShareAndSubPath() {
        assertEquals("docs", SmbPaths.getShare("\\docs\\a\\b.txt"));
        assertEquals("a/b.txt", SmbPaths.getSubPath("//docs//a/b.txt"));
        assertNull(SmbPaths.getSubPath("/docs"));
        assertNull(SmbPaths.getShare("/"));
        assertNull(SmbPaths.normalizePath("  "));
    }
}
