/*
 * Callback that flips InputState's left or right pressed flag when the event equals the matching
 * key; -1 and other events do nothing.
 */
package unnamed;

final class ToggleListener implements Callback {
    public final void invoke(Object source, int event) {
        if (event != -1) {
            if (event == InputState.firstKey) {
                InputState.leftPressed = !InputState.leftPressed;
            }
            else if (event == InputState.secondKey) {
                InputState.rightPressed = !InputState.rightPressed;
            }
        }
    }
}
