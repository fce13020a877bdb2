// Replacement for MultiPicker's ImagePickerCallback (com.kbeanie.multipicker, called as c.f.a.a.c.b_2): receives the chosen images, or an error message.
package c.f.a.a.c;

import java.util.List;

public interface b_2 {
    /** onImagesChosen */
    void a(List<c.f.a.a.d.c_2> images);

    /** onError */
    void d(String message);
}
