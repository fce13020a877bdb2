// Replacement for MultiPicker's ImagePickerCallback (com.kbeanie.multipicker): receives the chosen images, or an error message.
package com.kbeanie.multipicker.api.callbacks;

import java.util.List;

public interface ImagePickerCallback {
    void onImagesChosen(List<com.kbeanie.multipicker.api.entity.ChosenImage> images);

    void onError(String message);
}
