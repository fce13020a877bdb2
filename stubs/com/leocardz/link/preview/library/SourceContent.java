// Replacement for Android-Link-Preview's SourceContent (com.leocardz.link.preview.library): the title, description, images, final URL and host of a fetched page.
package com.leocardz.link.preview.library;

import java.util.ArrayList;
import java.util.List;

public class SourceContent {
    String finalUrl = "";
    String canonicalUrl = "";
    String title = "";
    String description = "";
    final List<String> images = new ArrayList<>();

    /** The page's host (getCannonicalUrl is the library's own spelling). */
    public String getCannonicalUrl() {
        return canonicalUrl;
    }

    public String getDescription() {
        return description;
    }

    /** The URL after redirects, empty when the page could not be read. */
    public String getFinalUrl() {
        return finalUrl;
    }

    /** The og:image (or first img) URLs. */
    public List<String> getImages() {
        return images;
    }

    public String getTitle() {
        return title;
    }
}
