/*
 * Lock type codes. AppLockerService switches on them to choose which lock screen opens.
 */
package tr.com.pelvedor.mobilesecurity.applocker.model;

public class LockTypes {
	public static final int NONE = 0;
	public static final int FIRST = 1;
	public static final int SECOND = 2;
}
