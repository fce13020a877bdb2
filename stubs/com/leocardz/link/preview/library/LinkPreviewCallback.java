// Replacement for Android-Link-Preview's LinkPreviewCallback (com.leocardz.link.preview.library): told before the fetch starts and, on the main thread, when the page's preview is ready.
package com.leocardz.link.preview.library;

public interface LinkPreviewCallback {
    void onPre();

    /** The preview and whether the fetch failed. */
    void onPos(SourceContent sourceContent, boolean isNull);
}
