/*
 * Checks that user info is split at the first colon, so later colons stay in the password. Without
 * a colon, or for null, the user name falls back to anonymous and the password to a fixed default.
 */
package com.dormebex.acs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class VirtualFileSystemManagerTest {

    @Test
    void userInfoSplitsAtFirstColonElseDefaults() {
        assertEquals("bob", VirtualFileSystemManager.getUserName("bob:pw"));
        assertEquals("pw", VirtualFileSystemManager.getPassword("bob:pw"));
        assertEquals("bob", VirtualFileSystemManager.getUserName("bob:s3cr:et"));
        assertEquals("s3cr:et", VirtualFileSystemManager.getPassword("bob:s3cr:et"));
        assertEquals("anonymous", VirtualFileSystemManager.getUserName("bob"));
        assertEquals("PASSWORD_PLACEHOLDER", VirtualFileSystemManager.getPassword("bob"));
        assertEquals("anonymous", VirtualFileSystemManager.getUserName(null));
        assertEquals("PASSWORD_PLACEHOLDER", VirtualFileSystemManager.getPassword(null));
    }
}
