package unnamed;

import com.peldetra.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class OldArena extends FrameTimer implements Callback, Runnable
{
    private static int badgeWidth;
    public static int seriesId;
    public static int avatarSetId;
    private static int serverRegion;
    private static int listOffset;
    private static int itemCount;
    private static HttpConnection httpConnection;
    private static int pendingCommand;
    private static int connectionState;
    private static int responseAction;
    private static byte[] requestBody;
    private static byte[] responseBody;
    private static boolean requesting;
    private static long requestStartTime;
    private static boolean loaded;
    private static int returnState;
    private static MenuList introMenu;
    private static Form2 mainMenu;
    private static TextField2 nameField;
    private static TextField2 teamField;
    private static TextField2 rankField;
    private static ItemSelector sideChoice;
    private static Form2 avatarMenu;
    private static MenuList infoMenu;
    private static Form2 listMenu;
    private static Form2 resultMenu;
    private static TextLayout nameLabel;
    private static Rect nameRect;
    private static int selectedAvatar;
    private boolean finishedRequest = false;
    private static String[] names;
    private static String[] teams;
    private static short[] ranks;
    private static boolean[] firstSide;
    private static int[] playerIds;
    private static int[] avatarIds;
    private static int[] ratings;
    private static int[] wins;
    private static int[] badgeMask;
    private static boolean[] otherPlayer;
    private static boolean[] resultSent;
    private static int currentSlot;
    private static int sheetVersion;
    private static byte[] avatarData;
    private static Sprite arenaAvatar;
    private static Sprite badgeSprite;
    private static int cellWidth;
    private static int cellHeight;
    private static int avatarCount;
    private static String linkUrl;
    private static String linkText;
    private static boolean firstRun;
    private static boolean linkShowing;
    private static boolean linkOpened;

    static 
    {
        OldArena.badgeWidth = -1;
        OldArena.seriesId = 0;
        OldArena.avatarSetId = 100;
        OldArena.serverRegion = 1;
        OldArena.listOffset = 0;
        OldArena.itemCount = 0;
        OldArena.httpConnection = null;
        OldArena.pendingCommand = 0;
        OldArena.connectionState = 0;
        OldArena.responseAction = 0;
        OldArena.requestBody = null;
        OldArena.responseBody = null;
        OldArena.requesting = false;
        OldArena.requestStartTime = 0L;
        OldArena.loaded = false;
        OldArena.returnState = 0;
        OldArena.introMenu = null;
        OldArena.mainMenu = null;
        OldArena.nameField = null;
        OldArena.teamField = null;
        OldArena.rankField = null;
        OldArena.sideChoice = null;
        OldArena.avatarMenu = null;
        OldArena.infoMenu = null;
        OldArena.listMenu = null;
        OldArena.resultMenu = null;
        OldArena.nameLabel = null;
        OldArena.nameRect = new Rect();
        OldArena.selectedAvatar = 0;
        OldArena.names = new String[11];
        OldArena.teams = new String[1];
        OldArena.ranks = new short[11];
        OldArena.firstSide = new boolean[1];
        OldArena.playerIds = new int[11];
        OldArena.avatarIds = new int[11];
        OldArena.ratings = new int[11];
        OldArena.wins = new int[11];
        OldArena.badgeMask = new int[11];
        OldArena.otherPlayer = new boolean[1];
        OldArena.resultSent = new boolean[1];
        OldArena.currentSlot = 0;
        OldArena.sheetVersion = 0;
        OldArena.avatarData = null;
        OldArena.arenaAvatar = null;
        OldArena.badgeSprite = null;
        OldArena.cellWidth = 0;
        OldArena.cellHeight = 0;
        OldArena.avatarCount = 0;
        OldArena.linkUrl = "";
        OldArena.linkText = "";
        OldArena.firstRun = true;
        OldArena.linkShowing = false;
        OldArena.linkOpened = false;
    }

    public OldArena() {
        OldArena.sheetVersion = 0;
        OldArena.avatarData = null;
        OldArena.arenaAvatar = null;
        OldArena.linkUrl = new String();
        OldArena.linkText = new String();
        for (int i = 0; i <= 0; ++i) {
            OldArena.currentSlot = 0;
            OldArena.names[OldArena.currentSlot] = "";
            OldArena.teams[OldArena.currentSlot] = "";
            OldArena.ranks[OldArena.currentSlot] = -1;
            OldArena.firstSide[OldArena.currentSlot] = true;
            OldArena.playerIds[OldArena.currentSlot] = 0;
            OldArena.avatarIds[OldArena.currentSlot] = 0;
            OldArena.ratings[OldArena.currentSlot] = Game.game2.getSavedLevel();
            OldArena.wins[OldArena.currentSlot] = 0;
            OldArena.badgeMask[OldArena.currentSlot] = 0;
            OldArena.otherPlayer[OldArena.currentSlot] = (OldArena.currentSlot != 0);
            OldArena.resultSent[OldArena.currentSlot] = false;
        }
        OldArena.otherPlayer[0] = false;
        OldArena.currentSlot = 0;
    }

    public final void buildMenus() {
        this.buildIntroMenu();
        (OldArena.infoMenu = new MenuList(this)).showSubView(Resources.backText, 44, 6);
        OldArena.infoMenu.addItem(Resources.ratingsFirstLabel, 7);
        OldArena.infoMenu.addItem(Resources.ratingsSecondLabel, 8);
        OldArena.infoMenu.addItem(Resources.ratingsThirdLabel, 9);
        (OldArena.mainMenu = new Form2(this, new TextLayout(Resources.registerLabel))).showSubView(Resources.backText, 44, 6);
        OldArena.nameField = new TextField2(new TextLayout(Resources.nameFieldLabel), new TextLayout(-1), new TextLayout(Resources.nameFieldLabel).toString(), 8, (byte)1, new TextLayout(Resources.editLabel));
        OldArena.mainMenu.addItem(OldArena.nameField);
        OldArena.nameField.setText(OldArena.names[0]);
        OldArena.teamField = new TextField2(new TextLayout(Resources.teamFieldLabel), new TextLayout(-1), new TextLayout(Resources.teamFieldLabel).toString(), 8, (byte)1, new TextLayout(Resources.editLabel));
        OldArena.mainMenu.addItem(OldArena.teamField);
        OldArena.rankField = new TextField2(new TextLayout(Resources.rankFieldLabel), new TextLayout(-1), new TextLayout(Resources.rankFieldLabel).toString(), 2, (byte)3, new TextLayout(Resources.editLabel));
        OldArena.mainMenu.addItem(OldArena.rankField);
        if (OldArena.ranks[0] > 0) {
            OldArena.rankField.setText(String.valueOf(OldArena.ranks[0]));
        }
        (OldArena.sideChoice = new ItemSelector(new TextLayout(Resources.sideChoiceLabel), new TextLayout[] { new TextLayout(Resources.firstSideLabel), new TextLayout(Resources.secondSideLabel) }, new TextLayout(Resources.editLabel), OldArena.firstSide[0] ? 0 : 1, -1)).bounds.height = 20;
        OldArena.mainMenu.addItem(OldArena.sideChoice);
        OldArena.mainMenu.addItem(new Button(new TextLayout(Resources.registerLabel), new TextLayout(Resources.selectLabel), 15));
        OldArena.mainMenu.show();
        OldArena.badgeSprite = new Sprite(Game.catalog.badgeData, Game.catalog.badgeImage);
    }

    private void buildIntroMenu() {
        (OldArena.introMenu = new MenuList(this)).showSubView(Resources.backText, 44, 0);
        (OldArena.nameLabel = new TextLayout(OldArena.names[0])).wrap(Config.screenRect.width);
        OldArena.nameRect.width = OldArena.nameLabel.getLineWidth(0);
        OldArena.nameRect.height = OldArena.nameLabel.getHeight();
        // registration is offered only while the profile has no server id
        if (OldArena.playerIds[0] == 0) {
            OldArena.introMenu.addItem(Resources.registerLabel, 1);
        }
        OldArena.introMenu.addItem(Resources.chooseAvatarLabel, 2);
        OldArena.introMenu.addItem(Resources.sendResultLabel, 3);
        OldArena.introMenu.addItem(Resources.ratingsLabel, 4);
        OldArena.introMenu.addItem(Resources.topListLabel, 5);
    }

    public final void enter() {
        this.stopTo(0);
    }

    public final void update(final long time) {
        if (this.finishedRequest) {
            this.finishedRequest = false;
            this.closePopups();
        }
        if (!OldArena.linkShowing) {
            if (OldArena.firstRun && !OldArena.linkOpened && !OldArena.requesting && OldArena.connectionState == 0 && !OldArena.linkUrl.equals("") && !OldArena.linkText.equals("")) {
                InputState.releaseLastKey();
                OldArena.returnState = super.current;
                (OldArena.resultMenu = new Form2(this, new TextLayout(Resources.okText))).showSubView(Resources.closeLabel, 44, 11);
                OldArena.resultMenu.addItem(new Label(new TextLayout(String.valueOf(OldArena.linkText) + " " + OldArena.linkUrl), 0));
                OldArena.resultMenu.addItem(new Button(new TextLayout(Resources.openLinkLabel), new TextLayout(Resources.selectLabel), 10));
                OldArena.resultMenu.show();
                this.setTarget(4);
                OldArena.firstRun = false;
                OldArena.linkShowing = true;
                return;
            }
            if (OldArena.requesting) {
                // give up on a request that has been running for two minutes
                if (OldArena.requestStartTime != 0L && System.currentTimeMillis() - OldArena.requestStartTime > 120000L) {
                    OldArena.requestStartTime = 0L;
                    OldArena.connectionState = 130;
                    closeConnection();
                }
            }
            else if (OldArena.pendingCommand != 0 && !this.finishedRequest) {
                if (OldArena.connectionState != 0) {
                    if (OldArena.connectionState == 120) {
                        this.showMessage(Resources.timeoutText, Resources.okText, 17, -1, -1);
                    }
                    else if (OldArena.connectionState == 150) {
                        this.showMessage(Resources.serverErrorText, Resources.okText, 17, -1, -1);
                    }
                    else {
                        this.showMessage(Resources.connectionErrorText, Resources.okText, 17, Resources.setupLabel, 13);
                    }
                    if (OldArena.pendingCommand == 10 || OldArena.pendingCommand == 11) {
                        OldArena.playerIds[0] = 0;
                        OldArena.nameLabel.setText(new String());
                        OldArena.nameRect.width = OldArena.nameLabel.getLineWidth(0);
                        OldArena.nameRect.height = OldArena.nameLabel.getHeight();
                    }
                    OldArena.returnState = 0;
                }
                else {
                    switch (OldArena.responseAction) {
                        case 0: {
                            if (OldArena.pendingCommand != 80 && OldArena.pendingCommand != 82 && OldArena.pendingCommand != 83 && OldArena.pendingCommand != 81 && OldArena.pendingCommand != 84 && OldArena.pendingCommand != 85) {
                                if (OldArena.pendingCommand != 90 && OldArena.pendingCommand != 91) {
                                    this.setTarget(0);
                                    break;
                                }
                                this.setTarget(3);
                                if (OldArena.arenaAvatar == null || OldArena.arenaAvatar.image == null) {
                                    this.loadRecords(true);
                                }
                                (OldArena.listMenu = new Form2(this, new TextLayout(Resources.topListLabel))).showSubView(Resources.backText, 44, 6);
                                ItemCell.bitSprite = OldArena.badgeSprite;
                                ItemCell.iconSprite = OldArena.arenaAvatar;
                                for (int i = 0; i < OldArena.itemCount; ++i) {
                                    OldArena.listMenu.addItem(new ItemCell(new TextLayout(String.valueOf(OldArena.listOffset + i) + ". "), new TextLayout(OldArena.names[i + 1]), OldArena.avatarIds[i + 1], OldArena.badgeMask[i + 1], new TextLayout(String.valueOf(OldArena.ratings[i + 1]))));
                                }
                                break;
                            }
                            this.setTarget(3);
                            if (OldArena.arenaAvatar == null || OldArena.arenaAvatar.image == null) {
                                this.loadRecords(true);
                            }
                            (OldArena.listMenu = new Form2(this, new TextLayout(Resources.ratingsLabel))).showSubView(Resources.backText, 44, 4);
                            ItemCell.bitSprite = OldArena.badgeSprite;
                            ItemCell.iconSprite = OldArena.arenaAvatar;
                            for (int i = 0; i < OldArena.itemCount; ++i) {
                                OldArena.listMenu.addItem(new ItemCell(new TextLayout(String.valueOf(OldArena.listOffset + i) + ". "), new TextLayout(OldArena.names[i + 1]), OldArena.avatarIds[i + 1], OldArena.badgeMask[i + 1], new TextLayout(String.valueOf(OldArena.ratings[i + 1]))));
                            }
                            break;
                        }
                        case 10: {
                            this.showMessage(Resources.registeredText, Resources.okText, 12, -1, -1);
                            if (OldArena.arenaAvatar == null || OldArena.arenaAvatar.image == null) {
                                this.loadRecords(true);
                            }
                            if (OldArena.playerIds[0] != 0) {
                                this.buildIntroMenu();
                                if (OldArena.arenaAvatar != null && OldArena.arenaAvatar.image != null) {
                                    OldArena.returnState = 2;
                                    OldArena.selectedAvatar = 1;
                                    break;
                                }
                                OldArena.returnState = 0;
                            }
                            break;
                        }
                        case 20: {
                            this.buildIntroMenu();
                            this.showMessage(Resources.resultSentText, Resources.okText, 12, -1, -1);
                            OldArena.returnState = 0;
                            break;
                        }
                        case 40: {
                            this.showMessage(Resources.avatarSavedText, Resources.okText, 12, -1, -1);
                            OldArena.returnState = 0;
                            break;
                        }
                        case 110:
                        case 120: {
                            InputState.releaseLastKey();
                            this.sendRequest(90);
                            return;
                        }
                        case 210: {
                            this.showMessage(Resources.noticeText, Resources.okText, 12, -1, -1);
                            OldArena.returnState = 0;
                            break;
                        }
                    }
                }
                OldArena.pendingCommand = 0;
                OldArena.responseAction = 0;
                OldArena.connectionState = 0;
            }
        }
        switch (super.current) {
            case 0: {
                if (super.changed && OldArena.playerIds[0] != 0) {
                    OldArena.selectedAvatar = OldArena.avatarIds[0];
                }
                OldArena.introMenu.tick(time);
                return;
            }
            case 1: {
                if (super.changed) {
                    OldArena.mainMenu.closePopup();
                }
                OldArena.mainMenu.tick(time);
                return;
            }
            case 2: {
                OldArena.avatarMenu.tick(time);
                return;
            }
            case 3: {
                OldArena.listMenu.tick(time);
                break;
            }
            case 4: {
                OldArena.resultMenu.tick(time);
                return;
            }
            case 5: {
                OldArena.infoMenu.tick(time);
                return;
            }
        }
    }

    private void showMessage(final int text, final int leftLabel, final int leftAction, final int rightLabel, final int rightAction) {
        if (super.current == 0) {
            OldArena.introMenu.showOverlay(text, leftLabel, leftAction, rightLabel, rightAction);
        }
        else if (super.current == 1) {
            OldArena.mainMenu.openPopup(new TextLayout(text), leftLabel, leftAction, rightLabel, rightAction);
        }
        else if (super.current == 2) {
            OldArena.avatarMenu.openPopup(new TextLayout(text), leftLabel, leftAction, rightLabel, rightAction);
        }
        else if (super.current == 3) {
            OldArena.listMenu.openPopup(new TextLayout(text), leftLabel, leftAction, rightLabel, rightAction);
        }
        else if (super.current == 4) {
            OldArena.resultMenu.openPopup(new TextLayout(text), leftLabel, leftAction, rightLabel, rightAction);
        }
        else if (super.current == 5) {
            OldArena.infoMenu.showOverlay(text, leftLabel, leftAction, rightLabel, rightAction);
        }
    }

    private void closePopups() {
        OldArena.introMenu.hideOverlay();
        if (super.current == 1) {
            OldArena.mainMenu.closePopup();
        }
        else if (super.current == 2) {
            OldArena.avatarMenu.closePopup();
        }
        else if (super.current == 3) {
            OldArena.listMenu.closePopup();
        }
        else if (super.current == 4) {
            OldArena.resultMenu.closePopup();
        }
        else if (super.current == 5) {
            OldArena.infoMenu.hideOverlay();
        }
    }

    public final void invoke(final Object source, final int action) {
        if (action == 0) {
            super.done = true;
        }
        else if (action == 1) {
            this.setTarget(1);
        }
        else if (action == 2) {
            if (OldArena.playerIds[0] == 0) {
                this.setTarget(1);
            }
            else {
                if (OldArena.arenaAvatar == null || OldArena.arenaAvatar.image == null) {
                    this.loadRecords(true);
                }
                if (OldArena.arenaAvatar != null && OldArena.arenaAvatar.image != null) {
                    OldArena.selectedAvatar = OldArena.avatarIds[0];
                    this.setTarget(2);
                }
            }
        }
        else if (action == 3) {
            if (OldArena.playerIds[0] == 0) {
                this.setTarget(1);
            }
            else {
                this.saveRecords(false);
                this.sendRequest(20);
                OldArena.returnState = 0;
            }
        }
        else if (action == 4) {
            this.setTarget(5);
        }
        else if (action == 5) {
            if (OldArena.playerIds[0] == 0) {
                this.setTarget(1);
            }
            else {
                this.sendRequest(90);
                OldArena.returnState = 0;
            }
        }
        else if (action == 6) {
            this.setTarget(0);
        }
        else if (action == 7) {
            this.sendRequest(82);
        }
        else if (action == 8) {
            this.sendRequest(83);
        }
        else if (action == 9) {
            this.sendRequest(80);
        }
        else if (action == 10) {
            OldArena.linkShowing = false;
            OldArena.linkOpened = true;
            this.saveRecords(false);
            if (Application.openUrl(OldArena.linkUrl)) {
                Application.disposeResources();
                Application.markStopped();
            }
            else {
                this.setTarget(OldArena.returnState);
            }
        }
        else if (action == 11) {
            OldArena.linkShowing = false;
            this.setTarget(OldArena.returnState);
        }
        else if (action == 12) {
            this.setTarget(OldArena.returnState);
            OldArena.linkShowing = false;
            this.closePopups();
        }
        else if (action == 13) {
            if (Application.openUrl("http://portal.example/setup/")) {
                Application.disposeResources();
                Application.markStopped();
            }
        }
        else if (action == 14) {
            closeConnection();
        }
        else if (action == 15) {
            if (OldArena.nameField.getText().length() < 3 || OldArena.nameField.getText().length() > 8 || OldArena.teamField.getText().length() < 3 || OldArena.teamField.getText().length() > 8 || OldArena.rankField.getText().length() <= 0 || OldArena.rankField.getText().length() > 2) {
                OldArena.mainMenu.openPopup(new TextLayout(Resources.nameErrorText), Resources.okText, 18, -1, -1);
            }
            else {
                OldArena.playerIds[0] = 0;
                OldArena.names[0] = OldArena.nameField.getText();
                OldArena.teams[0] = OldArena.teamField.getText();
                try {
                    OldArena.ranks[0] = Short.parseShort(OldArena.rankField.getText());
                }
                catch (Exception e) {
                    OldArena.ranks[0] = -1;
                }
                OldArena.firstSide[0] = (OldArena.sideChoice.getSelectedIndex() == 0);
                this.sendRequest(11);
            }
        }
        else if (action == 18) {
            OldArena.mainMenu.closePopup();
        }
        else if (action == 16) {
            final GridMenu item = (GridMenu)source;
            OldArena.selectedAvatar = item.selected + 1;
            OldArena.returnState = 0;
            OldArena.avatarIds[0] = OldArena.selectedAvatar;
            this.sendRequest(40);
        }
        else if (action == 17) {
            this.setTarget(OldArena.returnState);
            OldArena.linkShowing = false;
            this.closePopups();
        }
    }

    protected final void render(final ClipGraphics g) {
        switch (super.current) {
            case 0: {
                PanelRenderer.drawSplashScreen(g);
                OldArena.introMenu.apply(g);
                if (OldArena.playerIds[0] != 0) {
                    if (OldArena.arenaAvatar == null || OldArena.arenaAvatar.image == null) {
                        this.loadRecords(true);
                    }
                }
                if (OldArena.playerIds[0] != 0 && OldArena.arenaAvatar != null && OldArena.arenaAvatar.image != null) {
                    OldArena.arenaAvatar.frame = OldArena.selectedAvatar;
                    OldArena.nameRect.x = Config.screenRect.width - OldArena.cellWidth - OldArena.nameRect.width - (OldArena.cellWidth >> 2) >> 1;
                    OldArena.arenaAvatar.position.x = OldArena.nameRect.x;
                    OldArena.nameRect.x += OldArena.cellWidth + (OldArena.cellWidth >> 2);
                    OldArena.arenaAvatar.position.y = OldArena.cellHeight >> 4;
                    OldArena.nameRect.y = (OldArena.cellHeight >> 4) + (OldArena.cellHeight - OldArena.nameRect.height >> 1);
                    OldArena.arenaAvatar.draw(g);
                    PanelRenderer.drawHighlightBox(g, OldArena.nameRect.x, OldArena.nameRect.y, OldArena.nameRect.width + (OldArena.cellWidth >> 1), OldArena.nameRect.height);
                    OldArena.nameLabel.draw(g, OldArena.nameRect.x + (OldArena.cellWidth >> 2), OldArena.nameRect.y, 1);
                    // count the earned badges among the low eight bits
                    int badgeCount = 0;
                    int bit = 8;
                    while (--bit >= 0) {
                        if ((1 & OldArena.badgeMask[OldArena.currentSlot] >> bit) == 1) {
                            ++badgeCount;
                        }
                    }
                    if (OldArena.badgeWidth == -1) {
                        OldArena.badgeWidth = OldArena.badgeSprite.getFrameBounds(0).width;
                    }
                    final int left = Config.screenRect.width - badgeCount * (OldArena.badgeWidth + 3) >> 1;
                    int drawn = 0;
                    OldArena.badgeSprite.position.y = OldArena.cellHeight + (OldArena.cellHeight >> 3);
                    for (int i = 0; i < 8; ++i) {
                        if ((1 & OldArena.badgeMask[OldArena.currentSlot] >> i) == 1) {
                            OldArena.badgeSprite.frame = i;
                            OldArena.badgeSprite.position.x = left + drawn * (OldArena.badgeWidth + 3);
                            OldArena.badgeSprite.draw(g);
                            ++drawn;
                        }
                    }
                    return;
                }
                break;
            }
            case 1: {
                PanelRenderer.drawSplashScreen(g);
                OldArena.mainMenu.paint(g);
                return;
            }
            case 2: {
                PanelRenderer.drawSplashScreen(g);
                OldArena.avatarMenu.paint(g);
                return;
            }
            case 3: {
                PanelRenderer.drawSplashScreen(g);
                OldArena.listMenu.paint(g);
                break;
            }
            case 4: {
                PanelRenderer.drawSplashScreen(g);
                OldArena.resultMenu.paint(g);
                return;
            }
            case 5: {
                PanelRenderer.drawSplashScreen(g);
                OldArena.infoMenu.apply(g);
                return;
            }
        }
    }

    public final void run() {
        OldArena.requesting = true;
        OldArena.requestStartTime = System.currentTimeMillis();
        OldArena.connectionState = 0;
        OldArena.responseAction = 0;
        DataInputStream dataInputStream = null;
        DataOutputStream dataOutputStream = null;
        OldArena.connectionState = 0;
        try {
            OldArena.httpConnection = (HttpConnection)Connector.open("http://scores.example:8080/board");
            OldArena.httpConnection.setRequestMethod("POST");
            dataOutputStream = new DataOutputStream(OldArena.httpConnection.openOutputStream());
            dataOutputStream.writeInt(OldArena.requestBody.length);
            dataOutputStream.write(OldArena.requestBody);
            dataOutputStream.write("\u0000".getBytes());
            dataOutputStream.flush();
            if (OldArena.httpConnection.getResponseCode() != 200) {
                OldArena.connectionState = 110;
            }
            else {
                dataInputStream = OldArena.httpConnection.openDataInputStream();
                OldArena.connectionState = dataInputStream.readInt();
            }
            if (OldArena.connectionState == 0) {
                final int length = dataInputStream.readInt();
                if (length < 0) {
                    throw new EOFException();
                }
                OldArena.responseBody = null;
                System.gc();
                final ByteArrayOutputStream received = new ByteArrayOutputStream();
                final byte[] chunk = new byte[1024];
                int remaining = length;
                while (remaining > 0) {
                    final int count = dataInputStream.read(chunk, 0, Math.min(chunk.length, remaining));
                    if (count < 0) {
                        throw new EOFException();
                    }
                    received.write(chunk, 0, count);
                    remaining -= count;
                }
                OldArena.responseBody = received.toByteArray();
                this.parseResponse();
            }
        }
        catch (Exception e) {
            if (OldArena.connectionState == 0) {
                OldArena.connectionState = 110;
            }
            e.printStackTrace();
        }
        finally {
            try {
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
                if (dataOutputStream != null) {
                    dataOutputStream.close();
                }
            }
            catch (Exception e) {}
            try {
                if (OldArena.httpConnection != null) {
                    OldArena.httpConnection.close();
                }
            }
            catch (Exception e) {
                if (OldArena.connectionState == 0) {
                    OldArena.connectionState = 110;
                }
            }
        }
        this.finishedRequest = true;
        OldArena.requesting = false;
    }

    private void sendRequest(final int command) {
        this.showMessage(Resources.waitText, -1, -1, Resources.cancelText, 14);
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final DataOutputStream output = new DataOutputStream(buffer);
        try {
            output.writeInt(31);
            output.writeInt(command);
            switch (command) {
                case 80:
                case 81:
                case 82:
                case 83:
                case 84:
                case 85:
                case 90:
                case 91: {
                    output.writeInt(OldArena.playerIds[OldArena.currentSlot]);
                    output.writeInt(10);
                    break;
                }
                case 40: {
                    output.writeInt(OldArena.playerIds[OldArena.currentSlot]);
                    output.writeInt(OldArena.avatarIds[OldArena.currentSlot]);
                    break;
                }
                case 11: {
                    output.writeUTF(OldArena.names[OldArena.currentSlot]);
                    output.writeUTF(OldArena.teams[OldArena.currentSlot]);
                    output.writeShort(OldArena.ranks[OldArena.currentSlot]);
                    output.writeBoolean(OldArena.firstSide[OldArena.currentSlot]);
                    OldArena.playerIds[OldArena.currentSlot] = 0;
                    break;
                }
                case 20: {
                    output.writeInt(OldArena.playerIds[OldArena.currentSlot]);
                    output.writeInt(OldArena.ratings[OldArena.currentSlot]);
                    output.writeInt(OldArena.wins[OldArena.currentSlot]);
                    output.writeInt(OldArena.badgeMask[OldArena.currentSlot]);
                    break;
                }
            }
            output.writeInt(OldArena.seriesId);
            output.writeInt(OldArena.avatarSetId);
            output.writeInt(OldArena.serverRegion);
            output.writeUTF(Game.game2.getAppVersion());
            output.writeInt(OldArena.sheetVersion);
            output.writeInt(0);
            output.write("\u0000".getBytes());
            OldArena.requestBody = null;
            System.gc();
            OldArena.requestBody = buffer.toByteArray();
            try {
                output.close();
            }
            catch (Exception ex) {}
            try {
                buffer.close();
            }
            catch (Exception ex2) {}
        }
        catch (Exception ex3) {}
        OldArena.pendingCommand = command;
        OldArena.requesting = true;
        new Thread(this).start();
    }

    private void parseResponse() {
        if (OldArena.responseBody == null) {
            return;
        }
        try {
            final DataInputStream input = new DataInputStream(new ByteArrayInputStream(OldArena.responseBody));
            OldArena.responseAction = input.readInt();
            switch (OldArena.pendingCommand) {
                case 10:
                case 11: {
                    OldArena.playerIds[OldArena.currentSlot] = input.readInt();
                    break;
                }
                case 20: {
                    GameScreen.arenaResultSent = true;
                    OldArena.resultSent[OldArena.currentSlot] = true;
                    break;
                }
                case 80:
                case 81:
                case 82:
                case 83:
                case 84:
                case 85:
                case 90:
                case 91: {
                    OldArena.listOffset = input.readInt() + 1;
                    OldArena.itemCount = input.readInt();
                    if (OldArena.itemCount > 10) {
                        OldArena.itemCount = 10;
                    }
                    for (int end = OldArena.itemCount + 1, i = 1; i < end; ++i) {
                        OldArena.playerIds[i] = input.readInt();
                        OldArena.avatarIds[i] = input.readInt();
                        OldArena.names[i] = input.readUTF();
                        OldArena.ratings[i] = input.readInt();
                        OldArena.wins[i] = input.readInt();
                        OldArena.badgeMask[i] = input.readInt();
                    }
                    break;
                }
            }
            if (input.readBoolean()) {
                OldArena.avatarIds[OldArena.currentSlot] = input.readInt();
            }
            if (input.readBoolean()) {
                OldArena.sheetVersion = input.readInt();
                OldArena.cellWidth = input.readInt();
                OldArena.cellHeight = input.readInt();
                OldArena.avatarCount = input.readInt();
                final int length = input.readInt();
                if (length < 0 || length > input.available()) {
                    throw new EOFException();
                }
                OldArena.avatarData = null;
                System.gc();
                OldArena.avatarData = new byte[length];
                for (int i = 0; i < length; ++i) {
                    OldArena.avatarData[i] = (byte)input.read();
                }
                this.saveRecords(true);
            }
            if (input.readBoolean()) {
                final String name = input.readUTF();
                final String region = input.readUTF();
                if (!name.equals(OldArena.linkUrl) || !region.equals(OldArena.linkText)) {
                    OldArena.linkUrl = name;
                    OldArena.linkText = region;
                    OldArena.linkOpened = false;
                }
            }
        }
        catch (Exception e) {
            if (OldArena.connectionState != 150) {
                OldArena.connectionState = 140;
            }
        }
    }

    private static void closeConnection() {
        try {
            if (OldArena.httpConnection != null) {
                OldArena.httpConnection.close();
            }
            OldArena.httpConnection = null;
        }
        catch (Exception e) {
            OldArena.connectionState = 110;
        }
        OldArena.connectionState = 120;
        OldArena.requesting = false;
    }

    public final void loadRecords(final boolean avatars) {
        RecordStore store = null;
        ByteArrayInputStream input = null;
        DataInputStream data = null;
        try {
            try {
                store = RecordStore.openRecordStore(avatars ? "avatars" : "profiles", false);
                final byte[] record = store.getRecord(1);
                input = new ByteArrayInputStream(record);
                data = new DataInputStream(input);
                if (avatars) {
                    OldArena.cellWidth = data.readInt();
                    OldArena.cellHeight = data.readInt();
                    OldArena.avatarCount = data.readInt();
                    final int length = data.readInt();
                    OldArena.avatarData = null;
                    System.gc();
                    OldArena.avatarData = new byte[length];
                    for (int i = 0; i < length; ++i) {
                        OldArena.avatarData[i] = (byte)data.read();
                    }
                    final ImageHolder sheet = ImageHolder.create(OldArena.avatarData, 0, length);
                    // one frame per grid cell of the downloaded avatar sheet
                    SpriteData spriteData;
                    (spriteData = new SpriteData()).partsXType = 2;
                    spriteData.partsYType = 2;
                    spriteData.partsWType = 2;
                    spriteData.partsHType = 2;
                    spriteData.framesInfoType = 2;
                    spriteData.framesPointBaseXType = 2;
                    spriteData.framesPointBaseYType = 2;
                    spriteData.animationsInfoType = 2;
                    spriteData.animationsTimeFrameIntervalType = 2;
                    final int columns = sheet.image.getWidth() / OldArena.cellWidth;
                    final int rows = sheet.image.getHeight() / OldArena.cellHeight;
                    final int frameCount = columns * rows;
                    spriteData.partsX = new short[frameCount];
                    spriteData.partsY = new short[frameCount];
                    spriteData.partsW = new short[frameCount];
                    spriteData.partsH = new short[frameCount];
                    for (int row = 0; row < rows; ++row) {
                        for (int column = 0; column < columns; ++column) {
                            ((short[])spriteData.partsX)[row * columns + column] = (short)(column * OldArena.cellWidth);
                            ((short[])spriteData.partsY)[row * columns + column] = (short)(row * OldArena.cellHeight);
                            ((short[])spriteData.partsW)[row * columns + column] = (short)OldArena.cellWidth;
                            ((short[])spriteData.partsH)[row * columns + column] = (short)OldArena.cellHeight;
                        }
                    }
                    spriteData.framesInfo = new short[frameCount][];
                    spriteData.framesPointBaseX = new short[frameCount];
                    spriteData.framesPointBaseY = new short[frameCount];
                    for (short frame = 0; frame < frameCount; ++frame) {
                        ((short[])spriteData.framesPointBaseX)[frame] = 0;
                        ((short[])spriteData.framesPointBaseY)[frame] = 0;
                        ((short[][])spriteData.framesInfo)[frame] = new short[4];
                        ((short[][])spriteData.framesInfo)[frame][0] = frame;
                        ((short[][])spriteData.framesInfo)[frame][1] = 0;
                        ((short[][])spriteData.framesInfo)[frame][2] = 0;
                        ((short[][])spriteData.framesInfo)[frame][3] = 0;
                    }
                    spriteData.animations = new short[0][];
                    OldArena.arenaAvatar = new Sprite(spriteData, sheet, "old_arena_avatars.bin", "old_arena_avatars.png");
                    (OldArena.avatarMenu = new Form2(this, new TextLayout(Resources.avatarMenuTitle))).showSubView(Resources.backText, 44, 6);
                    OldArena.avatarMenu.addItem(new GridMenu(OldArena.arenaAvatar, 5, 4, new TextLayout(Resources.avatarLabel), 16));
                    OldArena.avatarMenu.show();
                    OldArena.avatarData = null;
                    System.gc();
                }
                else {
                    OldArena.currentSlot = data.readInt();
                    OldArena.sheetVersion = data.readInt();
                    OldArena.linkUrl = data.readUTF();
                    OldArena.linkText = data.readUTF();
                    OldArena.linkOpened = data.readBoolean();
                    for (int i = 0; i <= 0; ++i) {
                        OldArena.names[0] = data.readUTF();
                        OldArena.teams[0] = data.readUTF();
                        OldArena.ranks[0] = data.readShort();
                        OldArena.firstSide[0] = data.readBoolean();
                        OldArena.playerIds[0] = data.readInt();
                        OldArena.avatarIds[0] = data.readInt();
                        OldArena.ratings[0] = data.readInt();
                        OldArena.wins[0] = data.readInt();
                        OldArena.badgeMask[0] = data.readInt();
                        OldArena.otherPlayer[0] = data.readBoolean();
                        OldArena.resultSent[0] = data.readBoolean();
                    }
                }
            }
            catch (RecordStoreNotFoundException e) {}
            catch (OutOfMemoryError e) {
                Game.printLine("OldArena.load: can't load from RMS, out of memory ...");
                e.printStackTrace();
            }
            catch (Exception e) {
                Game.printLine("OldArena.load: can't load from RMS ... " + (avatars ? "Error loading avatars: " : "Error loading scores: "));
                e.printStackTrace();
            }
        }
        finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            }
            catch (Exception ex) {}
            try {
                if (data != null) {
                    data.close();
                }
            }
            catch (Exception ex2) {}
            try {
                if (input != null) {
                    input.close();
                }
            }
            catch (Exception ex3) {}
            System.gc();
        }
    }

    public final void saveRecords(final boolean avatars) {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final DataOutputStream output = new DataOutputStream(buffer);
        RecordStore store = null;
        try {
            if (avatars) {
                output.writeInt(OldArena.cellWidth);
                output.writeInt(OldArena.cellHeight);
                output.writeInt(OldArena.avatarCount);
                output.writeInt(OldArena.avatarData.length);
                output.write(OldArena.avatarData);
            }
            else {
                output.writeInt(OldArena.currentSlot);
                output.writeInt(OldArena.sheetVersion);
                output.writeUTF(OldArena.linkUrl);
                output.writeUTF(OldArena.linkText);
                output.writeBoolean(OldArena.linkOpened);
                for (int i = 0; i <= 0; ++i) {
                    OldArena.ratings[0] = Game2.getPlayTime();
                    output.writeUTF(OldArena.names[0]);
                    output.writeUTF(OldArena.teams[0]);
                    output.writeShort(OldArena.ranks[0]);
                    output.writeBoolean(OldArena.firstSide[0]);
                    output.writeInt(OldArena.playerIds[0]);
                    output.writeInt(OldArena.avatarIds[0]);
                    output.writeInt(OldArena.ratings[0]);
                    output.writeInt(OldArena.wins[0]);
                    output.writeInt(OldArena.badgeMask[0]);
                    output.writeBoolean(OldArena.otherPlayer[0]);
                    output.writeBoolean(OldArena.resultSent[0]);
                }
            }
            final byte[] bytes = buffer.toByteArray();
            store = RecordStore.openRecordStore(avatars ? "avatars" : "profiles", true);
            try {
                store.setRecord(1, bytes, 0, bytes.length);
            }
            catch (Exception e) {
                try {
                    store.addRecord(bytes, 0, bytes.length);
                }
                catch (Exception ex) {}
            }
        }
        catch (Exception e) {}
        finally {
            try {
                if (store != null) {
                    store.closeRecordStore();
                }
            }
            catch (Exception ex2) {}
            try {
                output.close();
            }
            catch (Exception ex3) {}
            try {
                buffer.close();
            }
            catch (Exception ex4) {}
            System.gc();
        }
        if (avatars) {
            this.saveRecords(false);
            OldArena.avatarData = null;
            System.gc();
        }
    }

    public static boolean isBitSet(final int bit) {
        if (bit >= 0 && bit <= 31) {
            return (1 & OldArena.badgeMask[OldArena.currentSlot] >> bit) == 1;
        }
        return false;
    }

    public static void setBit(final int bit, final boolean value) {
        if (bit < 0 || bit > 31) {
            return;
        }
        if (value) {
            OldArena.badgeMask[OldArena.currentSlot] |= 1 << bit;
        }
        else {
            OldArena.badgeMask[OldArena.currentSlot] &= ~(1 << bit);
        }
    }
}
