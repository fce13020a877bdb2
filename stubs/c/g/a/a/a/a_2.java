// Replacement for Android-Link-Preview's LinkPreviewCallback (called as c.g.a.a.a.a_2): told before the fetch starts and, on the main thread, when the page's preview is ready.
package c.g.a.a.a;

public interface a_2 {
    /** onPre */
    void a();

    /** onPos: the preview and whether the fetch failed */
    void a(d_2 sourceContent, boolean isNull);
}
