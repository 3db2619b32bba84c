package unnamed;

/**
 * This class defines a thread whose responsibility is to send a message and
 * then inform the UI.
 */
final class ConnectTask implements Runnable {

    private final WapScreen screen;

    ConnectTask(WapScreen target) {
        this.screen = target;
    }

    @Override
    public final void run() {
        boolean success = SmsNotifier.send();
        if (success) {
            WapScreen.setFinished(screen, true);
            WapScreen.getMainForm(screen).openPopup(new TextLayout(Resources.sentMessage),
                    Resources.okText, 0, -1, -1);
        } else // failed
        {
            WapScreen.setFinished(screen, false);
            WapScreen.getMainForm(screen).openPopup(new TextLayout(Resources.failedMessage),
                    Resources.okText, 0, -1, -1);
        }
    }
}
