/*
 * A mutable pair of a name and a boolean, with public fields and no checks.
 */
package tr.com.pelvedor.mobilesecurity.applocker.model;

public class NamedFlag {
    public String name;
    public boolean enabled;

    public NamedFlag(String name, boolean flag) {
        this.name = name;
        this.enabled = flag;
    }
}
