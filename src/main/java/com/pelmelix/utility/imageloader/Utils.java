package com.pelmelix.utility.imageloader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {
    /**
     * Copies the input to the output until the input ends; neither stream is closed.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        // read may return fewer bytes than the buffer holds before the end, so only count bytes
        // are written. -1 marks the end.
        while ((count = is.read(buffer)) != -1) {
            os.write(buffer, 0, count);
        }
    }
}
