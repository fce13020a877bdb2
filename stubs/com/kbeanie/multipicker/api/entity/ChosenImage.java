// Replacement for MultiPicker's ChosenImage (com.kbeanie.multipicker): the copied image file and its thumbnail file.
package com.kbeanie.multipicker.api.entity;

public class ChosenImage {
    private final String originalPath;
    private final String thumbnailPath;

    public ChosenImage(String originalPath, String thumbnailPath) {
        this.originalPath = originalPath;
        this.thumbnailPath = thumbnailPath;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    /** The thumbnail, or the original when no thumbnail was made. */
    public String getThumbnailPath() {
        return thumbnailPath != null ? thumbnailPath : originalPath;
    }
}
