package io.prototype.apis.tracker.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetUtils {

    /**
     * The page's body as UTF-8 text, line breaks kept, or null when it cannot be read.
     */
    public static String fetchContent(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

}
