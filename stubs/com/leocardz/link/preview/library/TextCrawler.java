// Replacement for Android-Link-Preview's TextCrawler (com.leocardz.link.preview.library): fetches a page on a background thread, reads its title, description and image URL from the HTML meta tags, and hands them to the callback on the main thread.
package com.leocardz.link.preview.library;

import android.os.Handler;
import android.os.Looper;
import android.text.Html;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextCrawler {
    private static final int MAX_BYTES = 256 * 1024;
    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTR = Pattern.compile("([a-zA-Z:_-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern IMG = Pattern.compile("<img\\s[^>]*src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    public void makePreview(final LinkPreviewCallback callback, final String url) {
        callback.onPre();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final SourceContent content = new SourceContent();
                boolean failed;
                try {
                    fetch(url, content);
                    failed = content.finalUrl.equals("");
                } catch (Exception e) {
                    failed = true;
                }
                final boolean error = failed;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPos(content, error);
                    }
                });
            }
        }).start();
    }

    /** Collapses white space and trims; null gives "". */
    public static String extendedTrim(String content) {
        if (content == null) return "";
        return content.replaceAll("\\s+", " ").trim();
    }

    private static void fetch(String address, SourceContent content) throws Exception {
        if (!address.matches("(?i)^https?://.*")) address = "http://" + address;
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setInstanceFollowRedirects(true);
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android) LinkPreview");
        try {
            if (connection.getResponseCode() >= 400) return;
            String type = connection.getContentType();
            URL finalUrl = connection.getURL();
            content.finalUrl = finalUrl.toString();
            content.canonicalUrl = finalUrl.getHost();
            if (type != null && type.startsWith("image/")) {
                content.images.add(content.finalUrl);
                return;
            }
            String charset = "UTF-8";
            if (type != null && type.toLowerCase().contains("charset=")) {
                charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).replace("\"", "").trim();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0 && out.size() < MAX_BYTES) out.write(buffer, 0, n);
            in.close();
            parse(out.toString(charset), finalUrl, content);
        } finally {
            connection.disconnect();
        }
    }

    private static void parse(String html, URL base, SourceContent content) throws Exception {
        String title = null, description = null, image = null;
        Matcher meta = META.matcher(html);
        while (meta.find()) {
            String key = null, value = null;
            Matcher attr = ATTR.matcher(meta.group());
            while (attr.find()) {
                String name = attr.group(1).toLowerCase();
                String val = attr.group(3) != null ? attr.group(3) : attr.group(4);
                if (name.equals("property") || name.equals("name") || name.equals("itemprop")) key = val.toLowerCase();
                else if (name.equals("content")) value = val;
            }
            if (key == null || value == null) continue;
            if ((key.equals("og:title") || (title == null && key.equals("twitter:title")))) title = value;
            else if (key.equals("og:description") || (description == null && (key.equals("description") || key.equals("twitter:description")))) description = value;
            else if (key.equals("og:image") || (image == null && (key.equals("twitter:image") || key.equals("image")))) image = value;
        }
        if (title == null) {
            Matcher t = TITLE.matcher(html);
            if (t.find()) title = t.group(1);
        }
        // Only the first img is taken, so images never holds more than one URL; the library by
        // default collects the src of every img on the page when it finds no og:image.
        if (image == null) {
            Matcher i = IMG.matcher(html);
            if (i.find()) image = i.group(1);
        }
        content.title = unescape(title);
        content.description = unescape(description);
        if (image != null) content.images.add(new URL(base, unescape(image)).toString());
    }

    private static String unescape(String text) {
        if (text == null) return "";
        return Html.fromHtml(text).toString();
    }
}
