// Replacement for MultiPicker's ChosenImage (com.kbeanie.multipicker, called as c.f.a.a.d.c_2): the copied image file and its thumbnail file.
package c.f.a.a.d;

public class c_2 {
    private final String originalPath;
    private final String thumbnailPath;

    public c_2(String originalPath, String thumbnailPath) {
        this.originalPath = originalPath;
        this.thumbnailPath = thumbnailPath;
    }

    /** getOriginalPath */
    public String j() {
        return originalPath;
    }

    /** getThumbnailPath: the thumbnail, or the original when no thumbnail was made */
    public String o() {
        return thumbnailPath != null ? thumbnailPath : originalPath;
    }
}
