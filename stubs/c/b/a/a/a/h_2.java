// Stand-in for the billing SkuDetails (obfuscated name h_2): a product's store listing. With no store,
// the billing stand-in has none to give (b(String) returns null).
package c.b.a.a.a;

public class h_2 {
    final String productId;

    h_2(String productId) {
        this.productId = productId;
    }

    @Override
    public String toString() {
        return productId;
    }
}
