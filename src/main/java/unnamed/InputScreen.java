package unnamed;

import com.peldetra.Application;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Modal screen backed by a {@link TextField} whose accepted characters
 * depend on the configured input type.
 * Configured via {@link #configure(String, String, int, byte)} and shown
 * via {@link #show(Labeled)}.
 */
public final class InputScreen
{
    // Whitelist of characters allowed in alphanumeric mode.
    private static final char[] alphaChars =     { 'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 'p',
                                                   'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l',
                                                   'z', 'x', 'c', 'v', 'b', 'n', 'm',
                                                   '1', '2', '3', '4', '5',
                                                   '6', '7', '8', '9', '0' };

    private static final char[] symbolChars =    { '+', '#', '*', '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };

    private static final char[] digitChars =     { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0' };

    private static Command okCommand        = null;
    private static Command backCommand      = null;
    private static TextField inputField     = null;
    private static Form form                = null;
    private static String hintText          = null;

    private static String title             = null;
    private static String initialValue      = null;
    private static int maxSize              = 0;
    private static byte inputType           = 0;
    private static String infoText          = null;

    private static Labeled target;

    /**
     * Configures the input screen before it is shown.
     *
     * @param title caption rendered at the top of the form
     * @param initialValue pre-filled text
     * @param maxSize maximum number of characters accepted
     * @param inputType one of {@code TYPE_ANY}, {@code TYPE_ALPHA},
     *                  {@code TYPE_SYMBOL} (phone-number field) or
     *                  {@code TYPE_INT} (digits-only filter)
     */
    public static void configure(String title, String initialValue, int maxSize, byte inputType)
    {
        InputScreen.title = title;
        InputScreen.initialValue = initialValue;
        InputScreen.maxSize = maxSize;
        InputScreen.inputType = inputType;
        // Each field has its own title, size and limits: show builds the form anew for it.
        form = null;

        if (( inputType == TYPE_ALPHA ))
            infoText = new TextLayout(Resources.TEXT_ALPHA_INPUT_INFO).toString();
        else if (( inputType == TYPE_SYMBOL ))
            infoText = new TextLayout(Resources.TEXT_SYMBOL_INPUT_INFO).toString();
        else if (( inputType == TYPE_INT ))
            infoText = new TextLayout(Resources.TEXT_DIGIT_INPUT_INFO).toString();
        else
            infoText = new String();

        if (( hintText == null ))
        {
            hintText = new TextLayout(Resources.TEXT_INPUT_HINT).toString();
        }
    }

    public static final byte TYPE_ANY       = 0;
    public static final byte TYPE_ALPHA     = 1;
    public static final byte TYPE_SYMBOL    = 2;
    public static final byte TYPE_INT       = 3;

    /**
     * Builds the form on the first show after configure, pre-fills the field with the target's
     * label and displays it.
     */
    public static void show(Labeled target)
    {
        InputScreen.target = target;

        if (( form == null ))
        {
            form = new Form(title);
            if (( inputType == TYPE_ANY ))
            {
                inputField = new TextField(title, initialValue, maxSize, TextField.ANY);
            }
            else if (( inputType == TYPE_ALPHA ))
            {
                inputField = new TextField(title, initialValue, maxSize, TextField.ANY);
            }
            else if (( inputType == TYPE_SYMBOL ))
            {
                inputField = new TextField(title, initialValue, maxSize, TextField.PHONENUMBER);
            }
            else if (( inputType == TYPE_INT ))
            {
                inputField = new TextField(title, initialValue, maxSize, TextField.DECIMAL);
            }

            if (( okCommand == null ))
            {
                okCommand = new Command(new TextLayout(Resources.okText).toString(), Command.OK, 1);
                backCommand = new Command(new TextLayout(Resources.backText).toString(), Command.BACK, 1);
            }

            form.append(inputField);
            form.append(new StringItem(null, infoText));
            form.addCommand(okCommand);
            form.addCommand(backCommand);
            form.setCommandListener(new MenuCommandListener());
        }

        inputField.setString(InputScreen.target.getLabel());
        Application.pause();
        Application.display.setCurrent(form);
    }

    /** @return the form's OK command */
    static Command getOkCommand()
    {
        return okCommand;
    }

    /** @return the live input field */
    static TextField getInputField()
    {
        return inputField;
    }

    /**
     * Checks that every character of the text is in the whitelist of the
     * active input type; types without a whitelist accept anything.
     */
    static boolean isValidInput(String text)
    {
        char[] allowed = null;

        if (( inputType == TYPE_ALPHA ))
            allowed = alphaChars;
        else if (( inputType == TYPE_SYMBOL ))
            allowed = symbolChars;
        else if (( inputType == TYPE_INT ))
            allowed = digitChars;

        if (( allowed != null ))
        {
            for (int i = 0; i < text.length(); i++)
            {
                char ch = text.charAt(i);
                boolean found = false;
                for (int j = 0; j < allowed.length; j++)
                {
                    if (( ch == allowed[j] ))
                    {
                        found = true;
                        break;
                    }
                }
                if (!( found ))
                    return false;
            }
        }

        return true;
    }

    /** Sets the text the field is created with. */
    static String setInitialValue(String initialValue)
    {
        InputScreen.initialValue = initialValue;
        return InputScreen.initialValue;
    }

    /** @return the target registered by the most recent {@code show} call */
    static Labeled getTarget()
    {
        return target;
    }

    static String getHintText()
    {
        return hintText;
    }

    static Form getForm()
    {
        return form;
    }

    static Command getBackCommand()
    {
        return backCommand;
    }

    static String getInfoText()
    {
        return infoText;
    }
}
