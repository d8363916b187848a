/*
 * A named group of LockItem switches.
 */
package tr.com.pelvedor.mobilesecurity.applocker.model;

import java.util.ArrayList;

public class LockGroup {
    private String name;
    private ArrayList<LockItem> items;

    public String getName() {
        return name;
    }

    /**
     * Creates an empty list on first access, so callers can add items without a null check. The
     * same list comes back each time, so changes made through it change the group. After
     * setItems(null), the next call starts a fresh empty list.
     */
    public ArrayList<LockItem> getItems() {
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }



    public void setName(String name) {
        this.name = name;
    }

    public void setItems(ArrayList<LockItem> items) {
        this.items = items;
    }
}
