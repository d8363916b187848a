/*
 * Immutable record of one owned item; only the billing package can create one, as IabHelper's
 * queryInventory does.
 */
package tr.com.pelvedor.mobilesecurity.applocker.billing;

/**
 * An item the billing service reports as owned, with its SKU and item type.
 */
public class Purchase
{
    private final String itemType;
    private final String sku;

    Purchase(String itemType, String sku)
    {
        this.itemType = itemType;
        this.sku = sku;
    }

    public String getSku()
    {
        return sku;
    }

    public String getItemType()
    {
        return itemType;
    }
}
