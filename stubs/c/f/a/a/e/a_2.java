// Replacement for MultiPicker's PickerException (com.kbeanie.multipicker, called as c.f.a.a.e.a_2): a failed pick or copy.
package c.f.a.a.e;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
