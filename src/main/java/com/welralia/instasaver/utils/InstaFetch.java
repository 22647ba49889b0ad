package com.welralia.instasaver.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds the media of an Instagram post from the Open Graph tags of its page.
 */
public class InstaFetch {

    /**
     * Reads the post page and returns the link of its video, else of its image. Returns null
     * when the page can't be read or names neither.
     */
    public String getDownloadUrl(String postUrl) {
        String page;
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(postUrl).openConnection();
            // 15 s to connect and 15 s per read; a longer stall throws and gives null.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                page = out.toString("UTF-8");
            } finally {
                // Runs even when reading throws.
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure gives null, a 404 too, since getInputStream throws for it.
            e.printStackTrace();
            return null;
        }
        String video = metaContent(page, "og:video");
        // Video first, so a page naming both gives the video.
        return video != null ? video : metaContent(page, "og:image");
    }

    // The content of <meta property="NAME" content="..."> in either attribute order.
    private static String metaContent(String page, String name) {
        // Only the first matching tag counts; quote makes the dot in the name literal.
        Matcher tag = Pattern.compile("<meta[^>]*property=[\"']" + Pattern.quote(name) + "[\"'][^>]*>",
                Pattern.CASE_INSENSITIVE).matcher(page);
        if (!tag.find()) {
            return null;
        }
        Matcher content = Pattern.compile("content=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE)
                .matcher(tag.group());
        // Only &amp; is decoded: a?x=1&amp;y=2 becomes a?x=1&y=2.
        return content.find() ? content.group(1).replace("&amp;", "&") : null;
    }
}
