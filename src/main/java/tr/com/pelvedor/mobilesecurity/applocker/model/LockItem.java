/*
 * A named on/off switch whose state is set in the constructor and afterwards changes only through
 * toggle.
 */
package tr.com.pelvedor.mobilesecurity.applocker.model;

public class LockItem {
    private boolean enabled;
    private String name;

    public LockItem(String name, boolean initialState) {
        this.name = name;
        enabled = initialState;
    }

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }



    public void setName(String name) {
        this.name = name;
    }

    /**
     * Each call inverts the flag, so two calls restore the original state.
     */
    public void toggle() {
        enabled = !enabled;
    }
}
