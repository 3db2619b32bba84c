/*
 * Shows a form where the user types a phone number or picks one from a carrier list, then sends a
 * WAP link to it; the link and a sample number come from sms.ini or from application properties. A
 * single shared instance switches between three forms by the timer's current value, 0 for the main
 * form, 1 for the carrier list and 2 for one carrier's numbers, and update and render tick and
 * paint only the active one. Buttons report back through invoke with an action code, and sending
 * starts a ConnectTask on its own thread.
 */
package unnamed;


public final class WapScreen extends FrameTimer implements Callback
{

	private String wapLink	= null;

	private String wapNumber = null;

	private Form2 mainForm	  = null;
	private TextField2 numberField = null;

	private Form2 carrierForm = null;

	private Form2 numberForm  = null;

	private ObjectList carrierList = new ObjectList((byte) 5, (byte) 5, 20);

	private boolean finished = false;


	private static WapScreen instance = null;


	private WapScreen()
	{
		ConfigFile config = ConfigFile.loadUtf("sms.ini", ':');

		wapLink = config.getRequired("WAP-Link");
		wapNumber = config.getRequired("WAP-Number-Sample");

		// Application properties override the values from the config file
		String alternative;

		if ((alternative = Game.app.getAppProperty("WAP-Link")) != null && alternative.length() > 0) {
			wapLink = alternative;
		}

		if ((alternative = Game.app.getAppProperty("WAP-Number-Sample")) != null && alternative.length() > 0) {
			wapNumber = alternative;
		}
	}

	public static WapScreen getInstance() {

		if (instance == null) {
			instance = new WapScreen();
		}

		return instance;
	}


	public final void initUi()
	{
		stopTo(0);

		// The main form is built once, so later calls keep it and the typed number and only reset
		// finished.
		if (mainForm == null)
		{
			mainForm = new Form2(this, new TextLayout(Resources.wapTitle));

			mainForm.showSubView(Resources.backText, 44, 0);

			TextLayout sampleText = new TextLayout(Resources.sampleNumberText);

			sampleText.appendText(new StringBuffer().append(' ').append(wapNumber).toString());
			mainForm.addItem(new Label(sampleText, 0));

			numberField = new TextField2(new TextLayout(-1), new TextLayout(Resources.numberFieldTitle).toString(), 18, (byte) 2, new TextLayout(Resources.numberFieldHint));
			mainForm.addItem(numberField);
			numberField.setText("+");

			mainForm.addItem(new Button(new TextLayout(Resources.chooseCarrierText), new TextLayout(Resources.buttonHint), 1));
			mainForm.addItem(new Button(new TextLayout(Resources.sendText), new TextLayout(Resources.buttonHint), 3));

			mainForm.show();
		}

		finished = false;
	}


	public final boolean isFinished() {
		return finished;
	}

	public final String getNumber() {
		return numberField.getText();
	}


	protected final void update(long deltaMs)
	{
		if (super.current == 0) {
			mainForm.tick(deltaMs);
		} else if (super.current == 1) {
			carrierForm.tick(deltaMs);
		} else if (super.current == 2) {
			numberForm.tick(deltaMs);
		}
	}


	public final void invoke(Object sender, int action) {
		// Action 0 closes any popup and sets the inherited done flag.
		if (action == 0) {
			mainForm.closePopup();
			done = true;
		} else if (action == 1) {
			// The carrier list is reloaded and its form rebuilt on every request.
			carrierList = Catalog.load();

			if (carrierList == null || carrierList.size == 0) {
				mainForm.openPopup(new TextLayout(Resources.noCarrierText), Resources.messageTitle, 6, -1, -1);
			} else {
				carrierForm = new Form2(this, new TextLayout(Resources.chooseCarrierText));

				carrierForm.showSubView(Resources.backText, 44, 2);

				Object[] rawItems = carrierList.items();

				// Each carrier button shows the carrier name and sends action 4, whose handler
				// looks that name up in carrierList.
				for (int i = 0; i < carrierList.size; i++) {
					carrierForm.addItem(new TimedButton(
										new TextLayout((String) rawItems[i]), 1, -1, new TextLayout(Resources.selectHint), 4));
				}

				setTarget(1);
			}
		} else if (action == 4) {
			TimedButton senderItem = (TimedButton) sender;
			String selectionLabel = senderItem.label.toString();

			String[] phoneNumbers;

			phoneNumbers = (String[]) carrierList.get(selectionLabel);

			// Exactly one number goes straight into the field and back to the main form; any other
			// count, zero included, opens a form with one button per number, each sending action
			// 5.
			if (phoneNumbers.length != 1) {
				numberForm = new Form2(this, new TextLayout(Resources.chooseCarrierText));

				numberForm.showSubView(Resources.backText, 44, 1);

				for (int i = 0; i < phoneNumbers.length; i++) {
					numberForm.addItem(new TimedButton(
						new TextLayout(ResourceCache.texts, phoneNumbers[i], null, null), 1, -1, new TextLayout(Resources.selectHint), 5));
				}

				setTarget(2);
			}
			else
			{
				numberField.setText(phoneNumbers[0]);
				setTarget(0);
			}
		} else if (action == 5) {
			TimedButton numberButton = (TimedButton) sender;
			String phoneNumber = numberButton.label.toString();

			numberField.setText(phoneNumber);
			setTarget(0);
		} else if (action == 3) {
			// The popup stays up while the connection runs, and running ConnectTask on a new
			// thread lets invoke return at once instead of waiting for it.
			mainForm.openPopup(new TextLayout(Resources.connectingText), -1, 6, -1, -1);

			SmsNotifier.configure(numberField.getText(), wapLink);

			ConnectTask connectTask = new ConnectTask(this);

			Thread connectThread = new Thread(connectTask);
			connectThread.start();
		} else if (action == 2) {
			setTarget(0);
		} else if (action == 6) {
			mainForm.closePopup();
		}

	}


	protected final void render(ClipGraphics canvas) {
		if (super.current == 0) {
			PanelRenderer.drawSplashScreen(canvas);

			mainForm.paint(canvas);
		} else if (super.current == 1) {
			PanelRenderer.drawSplashScreen(canvas);

			carrierForm.paint(canvas);
		} else if (super.current == 2) {
			PanelRenderer.drawSplashScreen(canvas);

			numberForm.paint(canvas);
		}
	}


	/**
	 * These package-level accessors let other classes set finished and reach the main form.
	 */
	static boolean setFinished(WapScreen screen, boolean finished) {
		screen.finished = finished;
		return finished;
	}

	static Form2 getMainForm(WapScreen screen) {
		return screen.mainForm;
	}

}
