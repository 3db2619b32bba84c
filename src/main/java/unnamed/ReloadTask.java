/*
 * Runnable that calls SmsNotifier.send; on success credits the owner with its selected amount and
 * sets one flag, otherwise sets a retry flag.
 */
package unnamed;

final class ReloadTask
        implements Runnable {

  private final SmsPurchaseScreen owner;

  ReloadTask(SmsPurchaseScreen screen) {
    owner = screen;
  }

  public final void run() {
    if (SmsNotifier.send()) {
      owner.addBalance(SmsPurchaseScreen.getAmounts(owner)[SmsPurchaseScreen.getSelectedIndex(owner)]);
      SmsPurchaseScreen.setPendingError(owner, true);
      return;
    }

    SmsPurchaseScreen.setPendingRetry(owner, true);
  }
}
