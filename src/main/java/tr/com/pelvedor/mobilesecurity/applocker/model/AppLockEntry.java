package tr.com.pelvedor.mobilesecurity.applocker.model;

public class AppLockEntry {
	private String packageName;
	private int lockType;
	private int lockMode;

	/**
	 * Leaves packageName null and both ints 0, which equal NONE in LockTypes and LockModes.
	 */
	public AppLockEntry() {

	}

	public AppLockEntry(String packageName, int lockType, int lockMode) {
		this.packageName = packageName;
		this.lockType = lockType;
		this.lockMode = lockMode;
	}


	public int getLockType() {
		return lockType;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getLockMode() {
		return lockMode;
	}

	public void setLockType(int lockType) {
		this.lockType = lockType;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setLockMode(int lockMode) {
		this.lockMode = lockMode;
	}
}
