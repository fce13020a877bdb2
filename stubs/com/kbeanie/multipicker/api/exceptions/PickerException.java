// Replacement for MultiPicker's PickerException (com.kbeanie.multipicker): a failed pick or copy.
package com.kbeanie.multipicker.api.exceptions;

public class PickerException extends Exception {
    public PickerException(String message) {
        super(message);
    }
}
