// Stand-in for the billing TransactionDetails (obfuscated name i_2): the product of a finished purchase.
// The billing stand-in finishes none, so it is only a parameter type here.
package c.b.a.a.a;

public class i_2 {
    final String productId;

    i_2(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        return productId;
    }
}
