// Replacement for Android-Link-Preview's SourceContent (called as c.g.a.a.a.d_2): the title, description, images, final URL and host of a fetched page.
package c.g.a.a.a;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    String finalUrl = "";
    String canonicalUrl = "";
    String title = "";
    String description = "";
    final List<String> images = new ArrayList<>();

    /** canonicalUrl: the page's host */
    public String a() {
        return canonicalUrl;
    }

    /** description */
    public String b() {
        return description;
    }

    /** finalUrl: the URL after redirects, empty when the page could not be read */
    public String c() {
        return finalUrl;
    }

    /** images: the og:image (or first img) URLs */
    public List<String> e() {
        return images;
    }

    /** title */
    public String f() {
        return title;
    }
}
