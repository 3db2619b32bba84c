/*
 * Handles the text-input form's commands. OK lower-cases the entry with FontBase.toLowerCyrillic
 * and, if InputScreen.isValidInput accepts it, stores it, sets it as the target's label, and
 * returns to the full-screen game canvas and resumes; Back returns the same way without storing.
 */
package unnamed;

import com.peldetra.Application;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;

final class MenuCommandListener implements CommandListener {
    public final void commandAction(Command command, Displayable displayable) {
        String text;
        if (command == InputScreen.getOkCommand()) {
            if (!InputScreen.isValidInput(text = FontBase.toLowerCyrillic(InputScreen.getInputField().getString()))) {
                // An invalid entry keeps the form open, replacing item 1 with the hint and info
                // texts joined by a space.
                InputScreen.getForm()
                    .set(1, new StringItem(null, new StringBuffer().append(InputScreen.getHintText()).append(' ').append(InputScreen.getInfoText()).toString()));
                return;
            }
            InputScreen.setInitialValue(text);
            InputScreen.getTarget().setLabel(text);
            ((Canvas)Game.canvas).setFullScreenMode(true);
            Application.display.setCurrent(Game.canvas);
            Application.resume();
        } else if (command == InputScreen.getBackCommand()) {
            ((Canvas)Game.canvas).setFullScreenMode(true);
            Application.display.setCurrent(Game.canvas);
            Application.resume();
        }
    }
}
