/*
 * Maps a video URL to a fixed cache file whose name is the URL's MD5 in hex, so the same URL
 * always gives the same file in the configured directory. VideoDownloadTask builds both its
 * partial and its finished names from the same NameGenerator.
 */
package app.cache;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Where a URL's video is cached: a file named by the URL's MD5 in the cache directory ("<name>.download" while it loads). */
public class VideoCacheFiles {

    public final Config config;

    public VideoCacheFiles(File directory) {
        config = new Config(directory, new NameGenerator());
    }

    /** The finished file of url (it may not exist yet). */
    public File getCacheFile(String url) {
        return new File(config.directory, config.nameGenerator.getFileName(url));
    }

    public static class Config {
        public final File directory;
        public final NameGenerator nameGenerator;

        public Config(File directory, NameGenerator nameGenerator) {
            this.directory = directory;
            this.nameGenerator = nameGenerator;
        }
    }

    public static class NameGenerator {
        /** The lower-case hex MD5 of url. */
        public String getFileName(String url) {
            try {
                StringBuilder name = new StringBuilder();
                // The digest is always 16 bytes, so the name is always 32 characters.
                for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
                    // %02x prints a negative byte as its unsigned value, so -1 becomes ff and 10
                    // becomes 0a.
                    name.append(String.format("%02x", b));
                }
                return name.toString();
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
