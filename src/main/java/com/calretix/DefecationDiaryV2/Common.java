/*
 * Holds a buffered stream-copy helper and three static int fields, sY, sM and sD, that start at
 * -1.
 */
package com.calretix.DefecationDiaryV2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Common {
    private static final int EOF = -1;
    private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
    static int sY =-1;
    static int sM =-1;
    static int sD =-1;
    public static long copy(InputStream input, OutputStream output) throws IOException
    {
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        long count = 0;
        int n = 0;
        // Reads 4 KB at a time until read returns -1 and returns the total bytes written. Neither
        // stream is closed here.
        while (EOF != (n = input.read(buffer)))
        {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
}
