/*
 * Computes a hex MD5 digest of a file by streaming it through a MessageDigest in 16 KB chunks.
 */
package com.dormebex.acs.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.log4j.Logger;

public class ChecksumUtil {

    private static final Logger logger = Logger.getLogger(ChecksumUtil.class);

    public final static String DEFAULT_CHECKSUM_ALGORITHM = "MD5";
    private final static int DEFAULT_BUFFER_SIZE =16384;

    /**
     *
     * @param contentFilePath
     *         - path to the content file
     *
     * @return String with the checksum representation
     *
     * @throws NoSuchAlgorithmException
     * @throws IOException
     */
    public static String getCheckSum(String contentFilePath) throws NoSuchAlgorithmException, IOException {
        StringBuilder chksum = new StringBuilder();
        BufferedInputStream in;
        MessageDigest md;

        md = MessageDigest.getInstance(DEFAULT_CHECKSUM_ALGORITHM);
        byte[] chunk = new byte[DEFAULT_BUFFER_SIZE];
        int count;
        try
        {
            in = new BufferedInputStream(new FileInputStream(contentFilePath));
            try {
                // read returns -1 only at end of stream, so the loop stops there; readChunk is a
                // protected static hook that subclasses can replace.
                while ( (count = readChunk(in, chunk, DEFAULT_BUFFER_SIZE)) >= 0) {
                    md.update(chunk, 0, count);
                }
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (IOException e) {
            // Open and read failures are logged and rethrown unchanged, so callers still receive
            // the original IOException.
            logger.error(e);
            throw e;
        }
        for (byte b : md.digest()) {
            // Long.toHexString sign-extends a negative byte, so -128 gives "ffffffffffffff80".
            // Prefixing "0" and keeping the last two characters makes every byte exactly two hex
            // digits: -128 becomes "80", and 5 becomes "05" from "05".
            String s = "0"+Long.toHexString(b);
            chksum.append(s.substring(s.length() - 2));
        }

        return chksum.toString();
    }

    protected static int readChunk(BufferedInputStream in, byte[] chunk, int chunkSize) throws IOException {
        return in.read(chunk, 0, chunkSize);
    }
}
