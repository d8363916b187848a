package tr.com.pelvedor.mobilesecurity.applocker.ui;

public interface SwipeListener
{
	/**
	 * Only the four axis directions exist; a diagonal has no value of its own.
	 */
	enum SwipeDirection
	{
		TOP,
		BOTTOM,
		LEFT,
		RIGHT
	}

	/**
	 * Invoked when a swipe gesture completes in the given direction.
	 */
	void onSwipe(SwipeDirection direction);
}
