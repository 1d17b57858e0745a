/*
 * Holds the purchase type, name and package name that content records share; subclasses fill these
 * package-private fields directly.
 */
package Brand.Contants;

public class BrandContents {

    String buy_type;
    String buy_name;
    String buy_pack_name;

    public String getBuy_type() {
        return buy_type;
    }

    public String getBuy_name() {
        return buy_name;
    }

    public String getBuy_pack_name() {
        return buy_pack_name;
    }
}
