package tr.com.pelvedor.mobilesecurity.applocker.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents an inventory of SKU details and purchase details.
 */
public class Inventory
{
    /**
     * Both maps are keyed by SKU, so adding a second entry for the same SKU replaces the first.
     */
    Map<String, SkuDetails> skuDetailsMap;

    Map<String, Purchase> purchaseMap;

    /**
     * Package-private, so inventories are built and filled only from within this package.
     */
    Inventory()
    {
        skuDetailsMap = new HashMap<String, SkuDetails>();
        purchaseMap = new HashMap<String, Purchase>();
    }

    /**
     * Adds a purchase to the current inventory.
     */
    void addPurchase(Purchase p)
    {
        purchaseMap.put(p.getSku(), p);
    }

    /**
     * Adds a SKU to the current inventory.
     */
    void addSkuDetails(SkuDetails d)
    {
        skuDetailsMap.put(d.getSku(), d);
    }

    /**
     * Erases a purchase (if exists) from the current inventory.
     *
     * @param sku The SKU associated with the purchase (if any)
     */
    public void erasePurchase(String sku)
    {
        // Removing a SKU that is not present does nothing.
        if (purchaseMap.containsKey(sku)) {
            purchaseMap.remove(sku);
        }
    }

    /**
     * Returns a list of all owned product IDs.
     */
    List<String> getAllOwnedSkus()
    {
        // Returns a new list, so changing it does not change the inventory.
        return new ArrayList<String>(purchaseMap.keySet());
    }

    /**
     * Returns a list of all owned product IDs of a given type
     */
    List<String> getSkusOfType(String itemType)
    {
        List<String> result = new ArrayList<String>();
        for (Purchase p : purchaseMap.values()) {
            // A null itemType matches nothing, since equals on null is false.
            if (p.getItemType().equals(itemType)) {
                result.add(p.getSku());
            }
        }
        return result;
    }

    /**
     * Returns a list of all owned items.
     */
    List<Purchase> getAllPurchases()
    {
        // Returns a new list in HashMap order, which is unspecified.
        return new ArrayList<Purchase>(purchaseMap.values());
    }

    /**
     * Returns a purchase for a given SKU. Note that the purchase could be null if the SKU is not owned.
     */
    public Purchase getPurchase(String sku)
    {
        return purchaseMap.get(sku);
    }

    /**
     * Returns the SKU details for a given SKU. Note that the SKU could be null if the SKU details are unknown.
     */
    public SkuDetails getSkuDetails(String sku)
    {
        return skuDetailsMap.get(sku);
    }

    /**
     * Checks if the SKU details are available.
     */
    public boolean hasDetails(String sku)
    {
        return skuDetailsMap.containsKey(sku);
    }

    /**
     * Checks if there is a purchase available for a given SKU.
     */
    public boolean hasPurchase(String sku)
    {
        return purchaseMap.containsKey(sku);
    }
}
