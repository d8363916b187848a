/*
 * Lock mode codes. AppLockerService checks for SECOND to decide how unlocked apps are tracked.
 */
package tr.com.pelvedor.mobilesecurity.applocker.model;

public class LockModes {
	public static final int NONE = 0;
	public static final int FIRST = 1;
	public static final int SECOND = 2;
}
