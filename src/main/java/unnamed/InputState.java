/*
 * Keeps the global input state. setKeyState turns key codes into held flags that widgets read and
 * then clear. The touch handlers only record raw press, move and release points in pending fields,
 * and no sample appears until updateTouch turns them into tap, hold and drag samples. flushSamples
 * resets all four sample sets at once.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class InputState
{

	public static final TouchState tapSamples	 = new TouchState();
	public static final TouchState holdSamples	= new TouchState();
	public static final TouchState dragSamples	= new TouchState();

	private static TouchState idleSamples = new TouchState();


	private static boolean touchReleased	= false;
	private static boolean movePending = false;
	private static boolean dragPending	= false;

	private static long pressTime	 = 0L;
	private static long releaseTime   = 0L;

	private static Vector2 pressPoint   = new Vector2();
	private static Vector2 releasePoint = new Vector2();
	private static Vector2 dragPoint	= new Vector2();
	private static Vector2 lastPoint	= new Vector2();
	private static Vector2 deltaPoint   = new Vector2();
	private static Vector2 totalDelta	 = new Vector2();


	private static byte keyIndex = 0;

	/**
	 * Each constant takes the next keyIndex value in declaration order, so firstKey is 0 and
	 * secondKey is 1.
	 */
	public static final byte firstKey  = keyIndex++;
	public static final byte secondKey = keyIndex++;


	public static boolean leftPressed   = false;
	public static boolean rightPressed  = false;

	public static boolean fireHeld   = false;
	public static boolean upHeld	= false;
	public static boolean downHeld  = false;
	public static boolean leftHeld  = false;
	public static boolean rightHeld = false;
	public static boolean leftSoftKeyHeld = false;
	public static boolean rightSoftKeyHeld = false;
	public static boolean okHeld = false;
	public static boolean menuHeld = false;
	public static boolean anyHeld   = false;

	public static int lastKey   = 0;


	static {
		new ToggleListener();
	}


	public static void setKeyState(int keyCode, boolean isDown)
	{
		// Only a press records lastKey and anyHeld; a release leaves them for releaseLastKey or
		// clearKeys.
		if (isDown) {
			lastKey = keyCode;
			anyHeld = true;
		}

		// Device-specific soft keys are checked before the keypad digits and game actions
		if (keyCode == Canvas.KEY_NUM5) {
			okHeld = isDown;
			fireHeld = isDown;
			return;
		}
		else if (keyCode == Config.softKey1 ||
				 keyCode == Config.softKey11 ||
				 keyCode == Config.softKey3) {
			okHeld = isDown;
			leftSoftKeyHeld = isDown;
			return;
		}
		else if (keyCode == Config.softKey2 ||
				 keyCode == Config.softKey22) {
			menuHeld = isDown;
			rightSoftKeyHeld = isDown;
			return;
		}
		else if (keyCode == Config.deleteKey) {
			menuHeld = isDown;
			return;
		}

		if (keyCode == Canvas.KEY_NUM2) {
			upHeld = isDown;
			return;
		} else if (keyCode == Canvas.KEY_NUM4) {
			leftHeld = isDown;
			return;
		} else if (keyCode == Canvas.KEY_NUM6) {
			rightHeld = isDown;
			return;
		} else if (keyCode == Canvas.KEY_NUM8) {
			downHeld = isDown;
			return;
		}

		// These keypad digits return without setting any flag, so getGameAction is never consulted
		// for them.
		if (keyCode == Canvas.KEY_NUM1 ||
			keyCode == Canvas.KEY_NUM3 ||
			keyCode == Canvas.KEY_NUM7 ||
			keyCode == Canvas.KEY_NUM9 ) {
			return;
		}

		if (keyCode == Canvas.KEY_STAR) {
			okHeld = isDown;
			return;
		} else if (keyCode == Canvas.KEY_POUND) {
			menuHeld = isDown;
			return;
		}

		// Only keys not matched above reach the device's game-action mapping, and game actions
		// other than the five listed leave every flag unchanged.
		switch (Game.canvas.getGameAction(keyCode))
		{
			case Canvas.UP:
				upHeld = isDown;
				break;

			case Canvas.LEFT:
				leftHeld = isDown;
				break;

			case Canvas.RIGHT:
				rightHeld = isDown;
				break;

			case Canvas.DOWN:
				downHeld = isDown;
				break;

			case Canvas.FIRE:
				okHeld = isDown;
				fireHeld = isDown;
				break;
		}
	}

	public static void releaseLastKey()
	{
		// Marks no key held and releases whichever flag the last pressed key had set.
		anyHeld = false;
		setKeyState(lastKey, false);
	}

	/**
	 * Resets every held flag and lastKey but leaves leftPressed and rightPressed untouched;
	 * GridSelector calls it after acting so that a press is handled once.
	 */
	public static void clearKeys()
	{
		fireHeld = false;
		upHeld = false;
		downHeld = false;
		leftHeld = false;
		rightHeld = false;
		leftSoftKeyHeld = false;
		rightSoftKeyHeld = false;
		okHeld = false;
		menuHeld = false;
		anyHeld   = false;
		lastKey   = 0;
	}

	public static final void flushSamples() {
		tapSamples.reset();
		holdSamples.reset();
		dragSamples.reset();
		idleSamples.reset();
	}

	public static final void beginTouch(int x, int y) {
		pressPoint.x = x;
		pressPoint.y = y;
		pressTime = System.currentTimeMillis();

		lastPoint.set(pressPoint);

		deltaPoint.setZero();
		totalDelta.setZero();
	}

	public static final void moveTouch(int x, int y) {
		movePending = true;
		dragPending = true;

		dragPoint.x = x;
		dragPoint.y = y;
	}

	public static final void endTouch(int x, int y) {
		touchReleased = true;
		releasePoint.x = x;
		releasePoint.y = y;
		releaseTime = System.currentTimeMillis();
	}

	public static final void updateTouch()
	{

		if (movePending)
		{
			movePending = false;

			// Accumulates movement since the last processed point; deltaPoint is zeroed once it
			// has been copied into a sample.
			deltaPoint.x += dragPoint.x - lastPoint.x;
			deltaPoint.y += dragPoint.y - lastPoint.y;

			totalDelta.add(deltaPoint);
			lastPoint.set(dragPoint);

			// A move and a release in the same update end as a drag sample, and clearing
			// dragPending stops the release branch below from adding a second one.
			if (touchReleased)
			{
				dragPending = false;

				dragSamples.active = true;

				dragSamples.start.set(dragPoint);
				dragSamples.current.set(deltaPoint);

				deltaPoint.setZero();
			}
			else
			{
				// While the finger is still down, each processed move becomes a hold sample
				// carrying that step's delta.
				holdSamples.active = true;

				holdSamples.start.set(dragPoint);
				holdSamples.current.set(deltaPoint);

				deltaPoint.setZero();
			}
		}

		if (touchReleased)
		{
			// A short press with little movement counts as a tap
			if ((releaseTime - pressTime)   <= 400L &&
				totalDelta.lengthSquared() <= Game.layout.gestureHoldMaxDeltaSquared)
			{
				// A press at 1000 ms and a release at 1300 ms give 300, which is within 400, so
				// this is a tap if the total movement also stays within the layout threshold.
				tapSamples.active = true;
				tapSamples.start.set(releasePoint);
			}

			if (dragPending)
			{
				dragPending = false;

				// A move not processed before the release is measured from the last processed
				// point to the release point.
				deltaPoint.x = releasePoint.x - lastPoint.x;
				deltaPoint.y = releasePoint.y - lastPoint.y;

				dragSamples.active = true;

				dragSamples.start.set(releasePoint);
				dragSamples.current.set(deltaPoint);

				deltaPoint.setZero();
			}

			// Clears the press and release data; lastPoint and totalDelta are reset by the next
			// beginTouch instead.
			touchReleased	   = false;
			pressTime	   = 0L;
			releaseTime		= 0L;

			pressPoint.setZero();
			releasePoint.setZero();
		}
	}

}
