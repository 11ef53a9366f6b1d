/*
 * Copies one file into another through NIO file channels, turning any I/O failure into an
 * unchecked exception.
 */
package nl.belnotro.aeroweather.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.channels.FileChannel;

public class FileUtil {

    /** Copies the file src to dst, replacing dst; a failure is thrown as UncheckedIOException. */
    public static void fileChannelCopy(File src, File dst) {
        try (FileChannel in = new FileInputStream(src).getChannel();
             FileChannel out = new FileOutputStream(dst).getChannel()) {
            for (long done = 0; done < in.size(); ) {
                // transferTo may move fewer bytes than asked, so the loop resumes at done until
                // the whole source size has gone across.
                done += in.transferTo(done, in.size() - done, out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
