/*
 * Plain holder that pairs a title with an icon resource id and an action id. It has no logic, so
 * callers decide what the ids mean.
 */
package tr.com.pelvedor.mobilesecurity.applocker.model;

public class AppLockEntry {
	private String title;
	private int iconResId;
	private int actionId;

	/**
	 * Leaves title null and both ids 0.
	 */
	public AppLockEntry() {

	}

	/**
	 * All three values are stored as given, with no check that either id is nonzero.
	 */
	public AppLockEntry(String title, int iconResId, int actionId) {
		this.title = title;
		this.iconResId = iconResId;
		this.actionId = actionId;
	}


	public int getIconResId() {
		return iconResId;
	}

	public String getTitle() {
		return title;
	}

	public int getActionId() {
		return actionId;
	}

	public void setIconResId(int iconResId) {
		this.iconResId = iconResId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setActionId(int actionId) {
		this.actionId = actionId;
	}
}
