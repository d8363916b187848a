/*
 * Immutable holder of the two values; both are set once in the constructor and only read
 * afterwards.
 */
package tr.com.pelvedor.mobilesecurity.applocker.model;

/**
 * One encrypted file of the vault: its file name (the uuid with ".caplef") and its full path.
 */
public class VaultFile {
    private final String name;
    private final String path;

    public VaultFile(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
