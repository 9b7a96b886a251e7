package com.dormebex.acs.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ChecksumUtilTest {

    @Test
    void md5IsTwoLowercaseHexDigitsPerByte(@TempDir Path dir) throws Exception {
        // 0x90 (high bit set, sign-extends) and 0x01 (needs the leading zero)
        Path abc = Files.writeString(dir.resolve("abc"), "abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", ChecksumUtil.getCheckSum(abc.toString()));
        // more than one 16 KiB chunk
        Path big = Files.writeString(dir.resolve("big"), "a".repeat(20000));
        assertEquals("9bb57f821953f3c232116e38badc8e96", ChecksumUtil.getCheckSum(big.toString()));
    }
}
