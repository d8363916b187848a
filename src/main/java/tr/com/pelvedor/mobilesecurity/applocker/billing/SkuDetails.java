/*
 * Holds one SKU, set once; instances can be made only inside the billing package.
 */
package tr.com.pelvedor.mobilesecurity.applocker.billing;

/**
 * Details of an item on sale, known by its SKU.
 */
public class SkuDetails
{
    private final String sku;

    SkuDetails(String sku)
    {
        this.sku = sku;
    }

    public String getSku()
    {
        return sku;
    }
}
