/*
 * Lock state codes 0, 1 and 2, kept as plain ints.
 */
package tr.com.pelvedor.mobilesecurity.applocker.model;

public class LockStates {
	public static final int NONE = 0;
	public static final int FIRST = 1;
	public static final int SECOND = 2;
}
