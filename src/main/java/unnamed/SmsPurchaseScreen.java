/*
 * Runs an in-game currency shop whose packs are bought by sending an SMS, with settings read from
 * sms.ini and then overridden by application properties when the JAR size is known. One shared
 * instance holds the balance, three pack definitions and up to three recorded numbers, each of
 * which grants a fixed credit of 10; saveState and loadState persist the balance and those
 * numbers. Callers open it with showMainMenu to browse freely or with startTargetPurchase to top
 * up to a required amount, and the frame loop then calls update and render, which dispatch on the
 * current state. The option menu is built lazily on first display and rebuilt whenever a new
 * number is recorded. Every menu, dialog and popup command arrives in invoke; a paid purchase
 * starts a ReloadTask on a new thread, and the static setters at the end raise flags that update
 * turns into popups.
 */
package unnamed;

import com.peldetra.Application;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;

public final class SmsPurchaseScreen extends FrameTimer implements Callback {

    /**
     * Counters that hand out consecutive ids to the state and command constants below; they must
     * stay declared above those constants, because static initializers run in textual order.
     */
    private static int nextId = 1;
    private static int actionCounter = 1;

    /**
     * stateMenu 0 shows the top-up confirm dialog, stateMain 1 the option menu and stateSms 2 the
     * WapScreen receiver; update and render both choose by current.
     */
    private static final int stateMenu = 0;
    private static final int stateMain = nextId++;
    private static final int stateSms = nextId++;
    /**
     * Command ids come out as cmdBack 0, cmdPurchase 1, cmdSlide 2, cmdCancel 3, cmdFinished 4 and
     * cmdRetry 5, all handled in invoke.
     */
    private static final int cmdBack = 0;
    private static final int cmdPurchase = actionCounter++;
    private static final int cmdSlide = actionCounter++;
    private static final int cmdCancel = actionCounter++;
    private static final int cmdFinished = actionCounter++;
    private static final int cmdRetry = actionCounter++;
    /**
     * Numbers recorded from the receiver, filled front to back; each filled slot has granted one
     * credit of 10, and a free slot keeps the extra option in the menu.
     */
    private String[] purchases;
    /**
     * These three hold key names, not values; the per-pack values are looked up under these names,
     * with suffix 2 or 3 for the second and third pack.
     */
    private String smsNumber;
    private String smsContent;
    private String priceKey;
    private WapScreen smsReceiver;
    /**
     * Per-pack arrays indexed 0 to 2; a price of exactly "0" disables that pack in the menu.
     */
    private String[] smsNumbers;
    private String[] smsContents;
    private String[] prices;
    /**
     * Currency each pack grants, in balance units; formatAmount scales them only for display.
     */
    private int[] amounts;
    private int balance;
    private int targetBalance;
    private int bonusPercent;
    /**
     * Set by startTargetPurchase; it decides whether the done popup sends cmdFinished, which
     * checks the target, or cmdRetry, which only closes the popup.
     */
    private boolean isTargetMode;
    private boolean completed;
    /**
     * Display scale: an amount times multiplier, divided by 100, is the figure shown.
     */
    private int multiplier;
    private String[] optionLabels;
    private String[] optionDetails;
    /**
     * Per display option: 2 for the smallest paid amount, 1 for the next, 0 for the largest, and 3
     * for the extra option.
     */
    private int[] optionRanks;
    /**
     * Display index of the extra option, or -1 when all three purchase slots are filled.
     */
    private int specialIndex;
    /**
     * Maps each display index of a paid option to its pack index 0 to 2.
     */
    private int[] optionPacks = new int[3];
    private Form2 mainMenu;
    private InfoPanel confirmDialog;
    private Label balanceLabel;
    private GridSelector optionSelector;
    private Label amountLabel;
    private Label priceLabel;
    /**
     * Holds the display index until cmdPurchase replaces it with the pack index, which
     * getSelectedIndex then returns.
     */
    private int selectedIndex;
    /**
     * Both flags are raised only through the static setters and cleared by update in stateMain
     * after opening one popup each.
     */
    private boolean pendingError;
    private boolean pendingRetry;
    private static SmsPurchaseScreen instance;
    /**
     * Static, so it is shared across instances; addBalance sets it and consumeBalanceChanged
     * clears it.
     */
    private static boolean balanceChanged;

    /**
     * Creates the instance on first call, so the constructor's config parsing runs here and a
     * malformed number surfaces as NumberFormatException from this call.
     */
    public static SmsPurchaseScreen getInstance() {
        if (instance == null) {
            instance = new SmsPurchaseScreen();
        }
        return instance;
    }

    /**
     * Reads sms.ini first, then applies property overrides, then the bonus, so the bonus always
     * works on the final amounts.
     */
    private SmsPurchaseScreen() {
        this.purchases = new String[3];
        this.smsNumber = null;
        this.smsContent = null;
        this.priceKey = null;
        this.smsReceiver = null;
        this.smsNumbers = new String[]{"", "", ""};
        this.smsContents = new String[]{"", "", ""};
        this.prices = new String[]{"0", "0", "0"};
        this.amounts = new int[]{0, 0, 0};
        this.balance = 0;
        this.targetBalance = 0;
        this.bonusPercent = 0;
        this.isTargetMode = false;
        this.completed = false;
        this.multiplier = 0;
        this.optionLabels = null;
        this.optionDetails = null;
        this.optionRanks = null;
        this.specialIndex = 0;
        this.mainMenu = null;
        this.confirmDialog = null;
        this.balanceLabel = null;
        this.optionSelector = null;
        this.amountLabel = null;
        this.priceLabel = null;
        this.selectedIndex = 0;
        this.pendingError = false;
        this.pendingRetry = false;
        this.smsReceiver = WapScreen.getInstance();

        // 读取主要参数
        ConfigFile configFile = ConfigFile.loadUtf("sms.ini", ':');
        this.smsNumber = configFile.getRequired("Property-SMS-Number");
        this.smsContent = configFile.getRequired("Property-SMS-Content");
        this.priceKey = configFile.getRequired("Property-SMS-Price");

        // Prices come from priceKey, priceKey2 and priceKey3 and are lowercased before storing;
        // the string "0" marks a disabled pack.
        String rawPrice = configFile.getRequired(this.priceKey);
        this.prices[0] = rawPrice.toLowerCase();
        String priceKey2 = configFile.getRequired(String.valueOf(priceKey) + 2);
        this.prices[1] = priceKey2.toLowerCase();
        String priceKey3 = configFile.getRequired(String.valueOf(priceKey) + 3);
        this.prices[2] = priceKey3.toLowerCase();

        // The first pack's number is required only while that pack is enabled; the second and
        // third are optional and keep "" when absent or empty.
        if (!this.prices[0].equals(String.valueOf(0))) {
            rawPrice = configFile.getRequired(this.smsNumber);
            this.smsNumbers[0] = rawPrice;
        }

        String smsNumber2 = configFile.get(String.valueOf(this.smsNumber) + 2);
        if (smsNumber2 != null && smsNumber2.length() > 0) {
            this.smsNumbers[1] = smsNumber2;
        }

        String smsNumber3 = configFile.get(String.valueOf(this.smsNumber) + 3);
        if (smsNumber3 != null && smsNumber3.length() > 0) {
            this.smsNumbers[2] = smsNumber3;
        }

        // All three contents start from the content of the first enabled pack, searched in order
        // 0, 1, 2; with prices "0", "2", "3" every pack gets the value under smsContent plus "2".
        // The optional entries below then give packs two and three their own text.
        if (!this.prices[0].equals(String.valueOf(0))) {
            rawPrice = configFile.getRequired(this.smsContent);
            this.smsContents[0] = rawPrice;
            this.smsContents[1] = rawPrice;
            this.smsContents[2] = rawPrice;
        } else if (!this.prices[1].equals(String.valueOf(0))) {
            rawPrice = configFile.getRequired(String.valueOf(this.smsContent) + 2);
            this.smsContents[0] = rawPrice;
            this.smsContents[1] = rawPrice;
            this.smsContents[2] = rawPrice;
        } else if (!this.prices[2].equals(String.valueOf(0))) {
            rawPrice = configFile.getRequired(String.valueOf(this.smsContent) + 3);
            this.smsContents[0] = rawPrice;
            this.smsContents[1] = rawPrice;
            this.smsContents[2] = rawPrice;
        }

        String content2 = configFile.get(String.valueOf(this.smsContent) + 2);
        if (content2 != null && content2.length() > 0) {
            this.smsContents[1] = content2;
        }

        String content3 = configFile.get(String.valueOf(this.smsContent) + 3);
        if (content3 != null && content3.length() > 0) {
            this.smsContents[2] = content3;
        }

        // Amounts for absent keys stay 0, and text that is not an integer throws
        // NumberFormatException.
        if (!this.prices[0].equals(String.valueOf(0))) {
            rawPrice = configFile.getRequired("Provider-Class");
            this.amounts[0] = Integer.parseInt(rawPrice);
        }

        String priceClass2 = configFile.get("Provider-Class2");
        if (priceClass2 != null && priceClass2.length() > 0) {
            this.amounts[1] = Integer.parseInt(priceClass2);
        }

        String priceClass3 = configFile.get("Provider-Class3");
        if (priceClass3 != null && priceClass3.length() > 0) {
            this.amounts[2] = Integer.parseInt(priceClass3);
        }

        // All three in-game values are required and must parse as integers.
        this.balance = Integer.parseInt(configFile.getRequired("Ingame-Balance"));
        this.bonusPercent = Integer.parseInt(configFile.getRequired("Ingame-Purpose"));
        this.multiplier = Integer.parseInt(configFile.getRequired("Ingame-Multiplying"));

        // 从 JAD 读取配置（覆盖 sms.ini）
        String jarSizeStr = ((MIDlet) Game.app).getAppProperty("MIDlet-Jar-Size");
        // Stays -1 when MIDlet-Jar-Size is absent or not a number, which skips every override
        // below.
        int jarSize = -1;
        try {
            jarSize = Integer.parseInt(jarSizeStr);
        } catch (Exception ignored) {
        }

        if (jarSize > 0) {
            // 从 JAD 读取 SMS 号码
            String jadSmsNumber = ((MIDlet) Game.app).getAppProperty("Property-SMS-Number");
            if (jadSmsNumber != null && jadSmsNumber.length() > 0) {
                this.smsNumber = jadSmsNumber;
            }
            // 从 JAD 读取 SMS 内容
            String jadSmsContent = ((MIDlet) Game.app).getAppProperty("Property-SMS-Content");
            if (jadSmsContent != null && jadSmsContent.length() > 0) {
                this.smsContent = jadSmsContent;
            }
            // 从 JAD 读取价格键
            String jadPriceKey = ((MIDlet) Game.app).getAppProperty("Property-SMS-Price");
            if (jadPriceKey != null && jadPriceKey.length() > 0) {
                this.priceKey = jadPriceKey;
            }

            // JAD 中的号码经过编码，用 Jar 大小还原
            String jadVal;
            jadVal = ((MIDlet) Game.app).getAppProperty(this.smsNumber);
            if (jadVal != null && jadVal.length() > 0) {
                int code = (Integer.parseInt(jadVal) + 54321) ^ (jarSize << 2);
                this.smsNumbers[0] = new StringBuffer().append("").append(code).toString();
            }
            jadVal = ((MIDlet) Game.app).getAppProperty(this.smsNumber + "2");
            if (jadVal != null && jadVal.length() > 0) {
                int code = (Integer.parseInt(jadVal) + 54321) ^ (jarSize << 2);
                this.smsNumbers[1] = new StringBuffer().append("").append(code).toString();
            }
            jadVal = ((MIDlet) Game.app).getAppProperty(this.smsNumber + "3");
            if (jadVal != null && jadVal.length() > 0) {
                int code = (Integer.parseInt(jadVal) + 54321) ^ (jarSize << 2);
                this.smsNumbers[2] = new StringBuffer().append("").append(code).toString();
            }

            // One property content replaces all three contents; no per-pack contents are read
            // here.
            jadVal = ((MIDlet) Game.app).getAppProperty(this.smsContent);
            if (jadVal != null && jadVal.length() > 0) {
                this.smsContents[0] = jadVal;
                this.smsContents[1] = jadVal;
                this.smsContents[2] = jadVal;
            }

            jadVal = ((MIDlet) Game.app).getAppProperty(this.priceKey);
            if (jadVal != null && jadVal.length() > 0) {
                this.prices[0] = jadVal.toLowerCase();
            }
            jadVal = ((MIDlet) Game.app).getAppProperty(this.priceKey + "2");
            if (jadVal != null && jadVal.length() > 0) {
                this.prices[1] = jadVal.toLowerCase();
            }
            jadVal = ((MIDlet) Game.app).getAppProperty(this.priceKey + "3");
            if (jadVal != null && jadVal.length() > 0) {
                this.prices[2] = jadVal.toLowerCase();
            }

            // Pack amounts also pass through a fixed XOR before use; non-numeric text throws
            // NumberFormatException.
            jadVal = ((MIDlet) Game.app).getAppProperty("Provider-Class");
            if (jadVal != null && jadVal.length() > 0) {
                int code = Integer.parseInt(jadVal) ^ 0x5A9F;
                this.amounts[0] = code;
            }
            jadVal = ((MIDlet) Game.app).getAppProperty("Provider-Class2");
            if (jadVal != null && jadVal.length() > 0) {
                int code = Integer.parseInt(jadVal) ^ 0x5A9F;
                this.amounts[1] = code;
            }
            jadVal = ((MIDlet) Game.app).getAppProperty("Provider-Class3");
            if (jadVal != null && jadVal.length() > 0) {
                int code = Integer.parseInt(jadVal) ^ 0x5A9F;
                this.amounts[2] = code;
            }

            // A non-numeric multiplier here is ignored and the ini value kept.
            jadVal = ((MIDlet) Game.app).getAppProperty("Ingame-Multiplying");
            if (jadVal != null && jadVal.length() > 0) {
                try {
                    this.multiplier = Integer.parseInt(jadVal);
                } catch (Exception ignored) {
                }
            }
        }

        // 计算促销价格
        if (this.bonusPercent > 0) {
            if (this.amounts[0] < this.amounts[1] && this.amounts[1] < this.amounts[2]) {
                this.amounts[1] += (this.amounts[1] * this.bonusPercent) / 100;
                this.amounts[2] += (this.amounts[2] * (this.bonusPercent << 1)) / 100;
            } else if (this.amounts[0] < this.amounts[2] && this.amounts[2] < this.amounts[1]) {
                this.amounts[2] += (this.amounts[2] * this.bonusPercent) / 100;
                this.amounts[1] += (this.amounts[1] * (this.bonusPercent << 1)) / 100;
            } else if (this.amounts[1] < this.amounts[0] && this.amounts[0] < this.amounts[2]) {
                this.amounts[0] += (this.amounts[0] * this.bonusPercent) / 100;
                this.amounts[2] += (this.amounts[2] * (this.bonusPercent << 1)) / 100;
            } else if (this.amounts[1] < this.amounts[2] && this.amounts[2] < this.amounts[0]) {
                this.amounts[2] += (this.amounts[2] * this.bonusPercent) / 100;
                this.amounts[0] += (this.amounts[0] * (this.bonusPercent << 1)) / 100;
            } else if (this.amounts[2] < this.amounts[0] && this.amounts[0] < this.amounts[1]) {
                this.amounts[0] += (this.amounts[0] * this.bonusPercent) / 100;
                this.amounts[1] += (this.amounts[1] * (this.bonusPercent << 1)) / 100;
            } else if (this.amounts[2] < this.amounts[1] && this.amounts[1] < this.amounts[0]) {
                this.amounts[1] += (this.amounts[1] * this.bonusPercent) / 100;
                this.amounts[0] += (this.amounts[0] * (this.bonusPercent << 1)) / 100;
            }
        }
    }

    /**
     * True when cost is at most the balance, so a zero cost always passes.
     */
    public final boolean canAfford(int cost) {
        return cost <= this.balance;
    }

    /**
     * Formats amount times multiplier as a whole figure, with two-digit cents only when multiplier
     * is not a multiple of 100, then appends "&2". Example: amount 10 with multiplier 25 gives
     * 250, shown as "2.50&2"; with multiplier 100 it gives "10&2".
     */
    private String formatAmount(int amount) {
        int totalAmount = amount * this.multiplier;
        String result = String.valueOf(totalAmount / 100);
        if (this.multiplier % 100 != 0) {
            result = String.valueOf(result) + "." + (totalAmount % 100 < 10 ? "0" : "") + (totalAmount % 100);
        }
        result = String.valueOf(result) + "&2";
        return result;
    }

    /**
     * Builds mainMenu: a plain message with a back item when every price is "0", otherwise a grid
     * with one entry per enabled pack plus, while any purchase slot is free, one extra entry worth
     * 10.
     */
    private void buildOptions() {
        byte count = 0;
        boolean extra = true;

        int writeIndex;
        int i;

        // count becomes the number of enabled packs; extra stays true only when there are none.
        for (int o = 0; o < this.prices.length; o++) {
            if (!this.prices[o].equals(String.valueOf(0))) {
                count++;
                extra = false;
            }
        }

        if (extra) {
            this.mainMenu = new Form2(this, new TextLayout(Resources.mainTitle));
            this.mainMenu.addItem(new Label(new TextLayout(Resources.noSmsText), 0));
            this.mainMenu.showSubView(Resources.backText, 44, cmdBack);
        } else {
            // extra is reused here and now means at least one purchase slot is free.
            extra = false;

            for (i = 0; i < this.purchases.length; i++) {
                if (this.purchases[i] == null) {
                    extra = true;
                }
            }

            if (extra) {
                count = (byte) (count + 1);
            }

            this.optionLabels = new String[count];
            this.optionDetails = new String[count];
            this.optionRanks = new int[count];
            writeIndex = 0;

            int option;

            // Fills labels and details in pack order, skipping disabled packs, and records each
            // pack in optionPacks.
            for (option = 0; option < this.prices.length; option++) {
                if (!this.prices[option].equals(String.valueOf(0))) {
                    this.optionLabels[writeIndex] = new StringBuffer().append('+').append(this.formatAmount(this.amounts[option])).append(" *").toString();
                    this.optionDetails[writeIndex] = new StringBuffer().append("* ").append(this.prices[option]).toString();
                    this.optionPacks[writeIndex] = option;
                    writeIndex++;
                }
            }

            // Ranks each paid option by how many others it exceeds: none gives 2, one gives 1, two
            // gives 0. Example: amounts 100, 220, 360 give ranks 2, 1, 0; equal amounts exceed
            // nothing and share rank 2.
            for (int rank = 0; rank < writeIndex; rank++) {
                byte higher = 0;

                for (int compare = 0; compare < writeIndex; compare++) {
                    if (rank != compare && this.amounts[this.optionPacks[rank]] > this.amounts[this.optionPacks[compare]]) {
                        higher = (byte) (higher + 1);
                    }
                }

                if (higher == 0) {
                    this.optionRanks[rank] = 2;
                } else if (higher == 1) {
                    this.optionRanks[rank] = 1;
                } else {
                    this.optionRanks[rank] = 0;
                }
            }

            // The extra option shows 10 through formatAmount, the same credit update grants per
            // new number.
            if (extra) {
                this.optionLabels[writeIndex] = new StringBuffer().append('+').append(this.formatAmount(10)).toString();
                this.optionDetails[writeIndex] = new TextLayout(Resources.unavailableText).toString();
                this.specialIndex = writeIndex;
                this.optionRanks[writeIndex] = 3;
            } else {
                this.specialIndex = -1;
            }

            this.mainMenu = new Form2(this, new TextLayout(Resources.mainTitle));
            this.mainMenu.showSubView(Resources.backText, 44, cmdBack);
            Label selectLabel = new Label(new TextLayout(Resources.selectTitle), 0);
            this.mainMenu.addItem(selectLabel);
            // balanceLabel has to exist before refreshBalanceLabel runs, since that method returns
            // early on null.
            this.balanceLabel = new Label(new TextLayout(-1, Game.catalog.iconsData, Game.catalog.iconsImage), 0);
            this.mainMenu.addItem(this.balanceLabel);
            this.refreshBalanceLabel();
            // The GridSelector gets its own copy of the ranks.
            int[] gridRanks = new int[this.optionRanks.length];

            for (i = 0; i < this.optionRanks.length; i++) {
                gridRanks[i] = this.optionRanks[i];
            }

            // With pointer events the grid sends no purchase command (-1) and the button added
            // below sends cmdPurchase instead; moving the selection sends cmdSlide.
            this.optionSelector = new GridSelector(new Sprite(Game.catalog.smsRanksData, Game.catalog.smsRanksImage), gridRanks, 1, this.optionRanks.length, new TextLayout(Resources.purchaseTitle), Config.pointerEvents ? -1 : cmdPurchase, cmdSlide);
            this.mainMenu.addItem(this.optionSelector);
            // The labels start on option 0, matching the selection reset in showMainMenu and
            // startTargetPurchase.
            this.amountLabel = new Label(new TextLayout(ResourceCache.texts, this.optionLabels[0], Game.catalog.iconsData, Game.catalog.iconsImage), 0);
            this.mainMenu.addItem(this.amountLabel);
            this.mainMenu.addItem(new ColorBox());
            this.priceLabel = new Label(new TextLayout(this.optionDetails[0]), 0);
            this.mainMenu.addItem(this.priceLabel);

            if (Config.pointerEvents) {
                this.mainMenu.addItem(new Button(new TextLayout(Resources.purchaseTitle), new TextLayout(Resources.purchaseDetail), cmdPurchase));
            }

            this.mainMenu.show();
        }
    }

    /**
     * Writes "&2", a space and balance times multiplier as whole and cents, then rebuilds the menu
     * layout; balance 7 with multiplier 150 gives "&2 10.50". Does nothing before the menu has
     * been built.
     */
    private void refreshBalanceLabel() {
        if (this.balanceLabel == null) {
            return;
        }

        Label label = this.balanceLabel;
        SmsPurchaseScreen self = SmsPurchaseScreen.this;
        int amount = self.balance * self.multiplier;
        StringBuffer sb = new StringBuffer();
        sb.append("&2");
        sb.append(' ');
        sb.append(amount / 100);

        if (self.multiplier % 100 != 0) {
            sb.append(new StringBuffer().append(".").append(amount % 100 < 10 ? "0" : "").append(amount % 100).toString());
        }

        label.setText(sb.toString());
        this.mainMenu.rebuildLayout();
    }

    public final int getBalance() {
        return balance;
    }

    /**
     * Adds to the balance (a negative amount subtracts), refreshes the label, calls saveGame and
     * the gameplay refresh, then flags the change for consumeBalanceChanged.
     */
    public final void addBalance(int amount) {
        balance += amount;
        refreshBalanceLabel();
        Game.game2.saveGame();
        Game.gamePlay.refresh();
        balanceChanged = true;
    }

    /**
     * Builds the menu once, resets the selection to 0 and replays cmdSlide so the labels match it,
     * clears target mode and completion, then hands stateMain to stopTo.
     */
    public final void showMainMenu() {
        if (mainMenu == null) {
            buildOptions();
        }

        if (optionSelector != null) {
            optionSelector.selected = 0;
            invoke(this, cmdSlide);
        }

        isTargetMode = false;
        completed = false;
        stopTo(stateMain);
    }

    /**
     * Prepares the menu the same way, stores the target, then shows the confirm dialog in
     * stateMenu; isCompleted becomes true only through cmdFinished once the balance reaches
     * amount.
     */
    public final void startTargetPurchase(int amount) {
        if (mainMenu == null) {
            buildOptions();
        }

        if (optionSelector != null) {
            optionSelector.selected = 0;
            invoke(this, cmdSlide);
        }

        targetBalance = amount;
        isTargetMode = true;
        completed = false;
        showConfirmDialog();
        stopTo(stateMenu);
    }

    /**
     * A new dialog is created on each call so the shortfall text is current, e.g. target 50 and
     * balance 30 show formatAmount(20). The left item sends cmdCancel, which opens the menu, and
     * the right sends cmdBack, which sets done.
     */
    private void showConfirmDialog() {
        confirmDialog = new InfoPanel(this, 0);
        confirmDialog.setLeftItem(new TextLayout(Resources.yesText), cmdCancel);
        confirmDialog.setRightItem(new TextLayout(Resources.noText), cmdBack);
        TextLayout layout = new TextLayout(Resources.confirmText, Game.catalog.iconsData, Game.catalog.iconsImage);
        layout.appendText(new StringBuffer().append(' ').append(formatAmount(targetBalance - balance)).toString());
        layout.appendLayout(new TextLayout(Resources.confirmHint));
        confirmDialog.setContent(layout);
    }

    public final boolean isCompleted() {
        return completed;
    }

    /**
     * Per-frame dispatch on current: stateMenu ticks the dialog, stateMain first turns any raised
     * flag into a popup, and stateSms ticks the receiver until it reports done.
     */
    public final void update(long frameTimeMs) {
        if (current == stateMenu) {
            confirmDialog.update(frameTimeMs);
        } else if (current == stateMain) {
            if (this.pendingError) {
                Application.disposeResources();
                mainMenu.openPopup(new TextLayout(Resources.purchaseDoneText), Resources.messageTitle, isTargetMode ? SmsPurchaseScreen.cmdFinished : SmsPurchaseScreen.cmdRetry, -1, -1);
                this.pendingError = false;
            }

            if (pendingRetry) {
                mainMenu.openPopup(new TextLayout(Resources.errorText), Resources.messageTitle, SmsPurchaseScreen.cmdRetry, -1, -1);
                pendingRetry = false;
            }

            mainMenu.tick(frameTimeMs);
        } else if (current == stateSms) {
            smsReceiver.tick(frameTimeMs);

            // A finished result is recorded only when its number is new and a slot is free: the
            // balance gains 10 directly rather than through addBalance, the menu is rebuilt,
            // dropping the extra option once all three slots are used, and a done popup opens. A
            // repeated number or full slots grant nothing, and every outcome returns to stateMain.
            if (smsReceiver.done) {
                if (smsReceiver.isFinished()) {
                    String smsNumber = smsReceiver.getNumber();
                    boolean isNew = true;

                    int piece;

                    for (piece = 0; piece < purchases.length; piece++) {
                        if (purchases[piece] != null && purchases[piece].equals(smsNumber)) {
                            isNew = false;
                        }
                    }

                    if (isNew) {
                        for (piece = 0; piece < purchases.length; piece++) {
                            if (purchases[piece] == null) {
                                purchases[piece] = smsNumber;
                                balance += 10;
                                Application.disposeResources();
                                buildOptions();
                                mainMenu.openPopup(new TextLayout(Resources.purchaseDoneText), Resources.messageTitle, isTargetMode ? SmsPurchaseScreen.cmdFinished : SmsPurchaseScreen.cmdRetry, -1, -1);
                                break;
                            }
                        }
                    }
                }

                setTarget(stateMain);
            }
        }
    }

    /**
     * Single handler for the menu, dialog and popup commands.
     */
    public final void invoke(Object sender, int command) {
        if (command == cmdBack) {
            done = true;
        } else if (command == cmdPurchase) {
            selectedIndex = optionSelector.selected;

            // The extra option opens the receiver UI instead of sending; any other display index
            // is mapped to its pack, a waiting popup opens, the notifier gets that pack's number
            // and content, and a ReloadTask runs with this screen on a new thread.
            if (selectedIndex == specialIndex) {
                smsReceiver.initUi();
                setTarget(stateSms);
            } else {
                selectedIndex = optionPacks[selectedIndex];
                mainMenu.openPopup(new TextLayout(Resources.waitingText), -1, -1, -1, -1);
                SmsNotifier.configure(smsNumbers[selectedIndex], smsContents[selectedIndex]);
                ReloadTask reloadTask = new ReloadTask(this);
                Thread thread = new Thread(reloadTask);
                thread.start();
            }
        } else if (command == cmdSlide) {
            // The price label uses the selection modulo the option count, while the amount label
            // changes only for an index inside the range and otherwise keeps its previous text.
            priceLabel.setText(optionDetails[optionSelector.selected % optionRanks.length]);

            if (optionSelector.selected <= optionRanks.length - 1) {
                amountLabel.setText(optionLabels[optionSelector.selected]);
            }

            mainMenu.rebuildLayout();
        } else if (command == cmdCancel) {
            this.setTarget(stateMain);
        } else if (command == cmdFinished) {
            mainMenu.closePopup();

            if (balance < targetBalance) {
                showConfirmDialog();
                setTarget(stateMenu);
            } else {
                completed = true;
                done = true;
            }
        } else if (command == SmsPurchaseScreen.cmdRetry) {
            mainMenu.closePopup();
        }
    }

    /**
     * Writes the balance, then the number of filled purchase slots counted up to the first empty
     * one, then each number as UTF; loadState reads in this same order.
     */
    public final void saveState(DataOutputStream output) throws IOException {
        output.writeInt(balance);
        byte validCount = 0;

        int index;

        for (index = 0; index < purchases.length && purchases[index] != null; index++) {
            ++validCount;
        }

        output.writeByte(validCount);

        for (index = 0; index < validCount; index++) {
            output.writeUTF(purchases[index]);
        }
    }

    /**
     * Reads back what saveState wrote into a fresh three-slot array; a stored count above 3 throws
     * ArrayIndexOutOfBoundsException. Neither the menu nor the labels are rebuilt here.
     */
    public final void loadState(DataInputStream input) throws IOException {
        balance = input.readInt();
        purchases = new String[3];
        byte count = input.readByte();

        for (int index = 0; index < count; index++) {
            purchases[index] = input.readUTF();
        }
    }

    /**
     * Draws the view that belongs to the current state, mirroring the dispatch in update.
     */
    protected final void render(ClipGraphics graphics) {
        if (current == stateMenu) {
            confirmDialog.paint(graphics);
        } else if (current == stateMain) {
            mainMenu.paint(graphics);
        } else if (current == stateSms) {
            smsReceiver.apply(graphics);
        }
    }

    /**
     * Read-and-clear: returns true once after any number of addBalance calls, then false until the
     * next one.
     */
    public static boolean consumeBalanceChanged() {
        if (balanceChanged) {
            balanceChanged = false;
            return true;
        }

        return false;
    }

    /**
     * Returns the stored amounts array itself, so writes through it change the stored amounts.
     */
    static int[] getAmounts(SmsPurchaseScreen self) {
        return self.amounts;
    }

    /**
     * Gives the pack index after cmdPurchase, and the display index before any purchase.
     */
    static int getSelectedIndex(SmsPurchaseScreen self) {
        return self.selectedIndex;
    }

    /**
     * Raises pendingError and returns true; the next stateMain update opens the purchase-done
     * popup and clears the flag.
     */
    static boolean setPendingError(SmsPurchaseScreen self, boolean value) {
        self.pendingError = true;
        return true;
    }

    /**
     * Raises pendingRetry and returns true; the next stateMain update opens the error popup, whose
     * cmdRetry only closes it.
     */
    static boolean setPendingRetry(SmsPurchaseScreen self, boolean value) {
        self.pendingRetry = true;
        return true;
    }
}
