/*
 * Shows the saved characters for selection and switches into a form for creating a new one. The
 * constructor builds the type name list and background effects, then calls setCreating(false),
 * which places the buttons and ends in initLayout. read fills chars and charRoller from a server
 * message and rebuilds the layout. In list mode, paint draws charRoller entries rotated by roller,
 * which the arrow buttons change, and a tap becomes a charRoller index for sendSelect. In creation
 * mode, type cells set selectedType, paint reveals the description panel and preview, and the
 * create button sends the type and name through sendCharName.
 */
package valvonix;

import com.tgame.model.Caption;

import java.io.IOException;
import java.util.Vector;

public class SelectCharScreen extends MainScreen {

    /**
     * Background effects; the constructor creates five, and update and paint step and draw them
     * every frame.
     */
    private LangLa_Effect[] effects;

    /**
     * True while the creation form is shown; getControls, onInput, onEvent, paint and onBack
     * branch on it.
     */
    private boolean creating;

    private short st = 22;
    /**
     * Left edge for the list-mode buttons, from insetLeft or 5 on narrow screens; btnBack sits 82
     * px to the right of btnCreate.
     */
    private int buttonX;
    /**
     * Set to width - 110 in creation mode; the first setCreating call builds btnBack while it is
     * still 0.
     */
    private int panelX;
    private int padding;

    /**
     * In list mode a row with one item per chars slot, rebuilt by initLayout; in creation mode the
     * description panel built by selectType. Its cx/cy anchor both touch zones and drawing.
     */
    private LangLa_ListView listBox;

    private LangLa_Button btnCreate;

    private LangLa_Button btnExtra;
    private LangLa_Button btnBack;

    /**
     * Name input, present only in creation mode; setCreating(false) removes it from the screen and
     * sets it to null.
     */
    private mTextBox textField;

    private int variant;

    /**
     * Type being created, 0 to 8; 0-4 sit in the first icon column and 5-8 in the second.
     */
    private int selectedType;

    private int selectedClass;

    /**
     * Index into chars; reset to 0 on each read and on return to list mode.
     */
    private int selectedIndex;

    /**
     * Type names taken from DataNameChar, skipping its entry 0.
     */
    private LangLa_NameList typeList;

    LangLa_SlideLayout slotLayout;

    private LangLa_SlideLayout typeLayout;

    /**
     * Icon ids for the two type columns: five in the first and four in the second, matching the i
     * < 4 guard in paint.
     */
    private byte[][] typeIcons = new byte[][]{{68, 69, 70, 71, 72}, {87, 88, 89, 90}};

    /**
     * Description of selectedType wrapped to 110 px, one entry per panel row.
     */
    private String[] descriptionLines = null;

    /**
     * Slot array shared by every instance; read gives it at least three entries, so slots without
     * a character stay null.
     */
    private static LangLa_CharView[] chars = new LangLa_CharView[3];

    private float scale = 1.0f;
    public static String charName = "";
    /**
     * Size of the creation panel drawn so far; paint grows it by 10 per frame and resetting it to
     * 0 replays the reveal.
     */
    private int revealSize;

    /**
     * Arrow buttons that rotate roller; update shows them only in list mode with more than three
     * characters.
     */
    private LangLa_Button nextChar;
    private LangLa_Button prevChar;

    /**
     * Rotation offset into charRoller; onEvent wraps it at both ends and paint shows entry i +
     * roller in slot i.
     */
    private int roller  = 0;

    /**
     * Only the characters actually read, in message order; its indices are the values sendSelect
     * transmits.
     */
    private Vector charRoller = new Vector();

    /**
     * Character shown for the type chosen in creation mode; selectType replaces it.
     */
    private LangLa_CharView previewChar = null;

    /**
     * Vertical shift of 15 px for the leave zone and its drawing when altLayout is set.
     */
    private int arrowmove =0;

    /**
     * Time of the last auto-select check in update, used to space checks 5 seconds apart.
     */
    private long lastCheckLoginTime;

    /**
     * Sizes the game view to the canvas, builds names and effects, enters list mode, and adds the
     * two arrow buttons relative to the listBox that setCreating(false) just built.
     */
    public SelectCharScreen() {
        if (DataCenter.altLayout) {
            arrowmove = 15;
        }
        GameSrc.gI().setSize(AppListener.gI().canvas.getWidth(), AppListener.gI().canvas.getHeight());
        GameSrc.gI().reset();
        CheckVersionScreen.charScreenOpened = true;
        this.typeList = new LangLa_NameList(0);
        // One fewer name than DataNameChar entries, since names[i] comes from DataNameChar[i + 1].
        this.typeList.names = new String[DataCenter.gI().DataNameChar.length - 1];
        int i;
        for (i = 0; i < this.typeList.names.length; i++) {
            this.typeList.names[i] = DataCenter.gI().DataNameChar[i + 1].name;
        }
        this.typeList.values = new short[this.typeList.names.length];
        this.effects = new LangLa_Effect[5];
        for (i = 0; i < this.effects.length; i++) {
            // Each effect gets its index and the total count, over the full width and the top half
            // of the screen.
            this.effects[i] = new LangLa_Effect(1, 3, 0, 0, i, this.effects.length, DataCenter.gI().widthScreen, DataCenter.gI().heightScreen / 2);
        }

        try {
            this.refreshInfo();
            this.setCreating(false);
            // The arrows sit 27 px above the slot row, one at each end; their clicks arrive in
            // onEvent as 2005 and 2006.
            this.nextChar = this.addButton(this.listBox.cx - 2, this.listBox.cy - 27, "", this, 2005, 59);
            this.nextChar.rotation = -360;
            this.prevChar = this.addButton(this.listBox.cx - 2 + listBox.width - 20, this.listBox.cy - 27, "", this, 2006, 59);
        } catch (Exception ex) {
        }
    }

    /**
     * Switches the form to type i: wraps its description, rebuilds listBox as a panel with one row
     * for the title plus one per line, and replaces previewChar with a fresh character of that
     * type.
     */
    private void selectType(int i) {
        this.selectedType = i;
        // Types 5 and up index the description array at selectedType - 5; for example type 7 reads
        // entry 2, the same as type 2.
        this.descriptionLines = mFont.wrapText(mFont.regular, (DataCenter.altLayout ? Caption.altTypeDescriptions : Caption.typeDescriptions)[this.selectedType - (this.selectedType >= 5 ? 5 : 0)], 110);
        this.listBox = new LangLa_ListView((byte) 1, this.width - 119, 9, 110, 84, 14, this.descriptionLines.length + 1);
        previewChar = new LangLa_CharView(this, null);
        previewChar.character = new Char();
        previewChar.character.idChar = (byte) this.selectedType;
        // Full health and status 0, as read does for listed characters.
        previewChar.character.hpFull = 1;
        previewChar.character.hp = 1;
        previewChar.character.status = 0;
    }

    /**
     * Reads a count byte, then per character an int id followed by the fields Char.read takes.
     * With count 1 the array still has three entries, so entries 1 and 2 stay null and paint shows
     * them as empty slots.
     */
    public void read(Message messgea) throws IOException {
        byte count = messgea.reader.dis.readByte();
        short size = count;
        if (count < 3) {
            size = 3;
        }
        charRoller.clear();
        chars = new LangLa_CharView[size];
        try {
            for (int i = 0; i < count; i++) {
                chars[i] = new LangLa_CharView(this, null);
                chars[i].character = new Char(messgea.reader.dis.readInt());
                chars[i].character.read(messgea);
                chars[i].character.hpFull = 1;
                chars[i].character.hp = 1;
                chars[i].character.status = 0;
                chars[i].loaded = false;
                charRoller.add(chars[i]);
            }
        } catch (Exception ex) {
        }
        // The selection returns to the first slot, and initLayout rebuilds the row for the new
        // array size.
        this.selectedIndex = 0;
        this.initLayout();

    }

    private void updateSelectedClass() {
        // Empty slots leave selectedClass unchanged.
        if (chars[this.selectedIndex] != null) {
            this.selectedClass = chars[this.selectedIndex].character.idClass;
            this.refreshInfo();
        }
    }

    /**
     * List mode builds a 348 px row 80 px above the bottom, centered horizontally, with one item
     * per chars slot, and clears loaded on every view so paint reloads it. Creation mode picks a
     * random type instead.
     */
    private void initLayout() {

        if (!this.creating) {
            this.listBox = new LangLa_ListView((byte) 0, 0, DataCenter.gI().heightScreen - 80, 348, 80, 116, this.chars.length);
            this.listBox.setXY((DataCenter.gI().widthScreen - this.listBox.width) / 2, this.listBox.cy);
            this.updateSelectedClass();
            for (int j = 0; j < this.chars.length; ++j) {
                if (this.chars[j] != null) {
                    this.chars[j].loaded = false;
                }
            }
        } else {
            // Nine possible types match the 5 + 4 type cells.
            this.selectType(Utlis.nextInt(9));
        }
    }

    /**
     * Switches mode. The create and back buttons are built once and only moved on later calls.
     * List mode drops the name field and rebuilds slotLayout for up to three cells. Creation mode
     * picks a random class, adds the name field and the type grid. Both paths end in initLayout,
     * which builds listBox.
     */
    private void setCreating(final boolean creating) {
        this.creating = creating;
        // Restarts the panel reveal that paint grows each frame.
        this.revealSize = 0;
        this.refreshInfo();
        if (this.btnCreate == null) {
            this.btnCreate = this.addButton(0, 0, Caption.createLabel, this, 2007, 15);
            this.btnCreate.setSize(48, 20);
        }
        if (this.btnBack == null) {
            this.btnBack = this.addButton(this.panelX + 17, this.height - 28, Caption.backLabel, this, 2008, 15);
            this.btnBack.setSize(48, 20);
        }
        if (!creating) {
            this.selectedIndex = 0; //ID char
            //vITRI NUT
            this.buttonX = 20 + AppListener.gI().insetLeft;
            if (DataCenter.gI().widthScreen < 350) {
                this.buttonX = 5;
            }
            this.padding = 8;
            this.btnCreate.setXY(this.buttonX , this.height - 23);
            this.btnBack.setXY(this.buttonX + 82, this.height - 23);
            this.slotLayout = new LangLa_SlideLayout(0, 0, DataCenter.gI().heightScreen + 100, 1, (byte) 7, Math.min(3, this.chars.length), 80);
            if (this.textField != null) {
                this.removeComponent(this.textField);
                this.textField = null;
            }
            this.initLayout();
            return;
        }
        this.st = 16;
        // Random class from the type name count; variant is 0 only for class 2.
        this.selectedClass = Utlis.nextInt(this.typeList.names.length);
        this.variant = this.selectedClass == 2 ? 0 : 1;
        this.refreshInfo();
        this.padding = 20;
        this.buttonX = 15 + AppListener.gI().insetLeft;
        this.panelX = this.width - 110;
        // Name field 100 px wide centered under the preview, limited to 12 characters.
        this.textField = this.createTextBox(DataCenter.gI().widthScreen / 2 - 50, this.height - 29, 100, Caption.namePlaceholder, this, 0);
        this.textField.maxLength = 12;
        this.btnCreate.setXY(DataCenter.gI().widthScreen - 57, this.height - 26);
        this.btnBack.setXY(9 + AppListener.gI().insetLeft, this.height - 26);
        this.slotLayout = new LangLa_SlideLayout(0, 0, DataCenter.gI().heightScreen + 100, 1, (byte) 7, 1, 80);
        // Grid for the type cells; getControls and paint place two columns per cell row.
        this.typeLayout = new LangLa_SlideLayout(AppListener.gI().insetLeft, 0, 0, 2, (byte) 1, 5, 34);
        this.initLayout();
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onValue(final int n, final Object o) {
    }

    /**
     * Rebuilds the touch zones on every call; their ids route taps in onInput.
     */
    @Override
    public Vector getControls() {
        final Vector<LangLa_TouchZone> vector = new Vector<LangLa_TouchZone>();
        if (!this.creating) {
            // Zone 4000 is the leave area near the bottom left, shifted down by arrowmove like its
            // drawing in paint.
            vector.addElement(new LangLa_TouchZone(4000, 5, DataCenter.gI().heightScreen - (123 - arrowmove), 60, DataCenter.gI().heightScreen - (103 - arrowmove), null, this, null));

            // Slot zones exist only once slotLayout stops animating, so taps during the animation
            // reach nothing.
            if (!this.slotLayout.animating) {
                // Zone 3000 covers the row; onInput reads the tapped item from the list's
                // selectedIndex.
                vector.addElement(listBox.touchZone(3000, this));
                for (int i = 0; i < chars.length; i++) {
                    if (chars[i] == null) {
                        continue;
                    }
                    Char ch = chars[i].character;
                    // Zone 3001 covers each character's own bounds offset by the row origin and
                    // carries the view so onInput can find its charRoller index.
                    vector.addElement(new LangLa_TouchZone(3001, this.listBox.cx + ch.getLeft(), this.listBox.cy + ch.getTop(), this.listBox.cx + ch.getRight(), this.listBox.cy + ch.cy, listBox, this, chars[i]));
                }
            }
        } else {
            vector.addElement(new LangLa_TouchZone(2001, this.listBox.cx, this.listBox.cy, this.listBox.cx + listBox.width, this.listBox.cy + listBox.height, listBox, this));
            //Chon loai nhan vat
            if (!this.typeLayout.animating) {
                // Each cell row j gets zone 1000 + j for the first column and 1005 + j for the
                // second, 37 px further right.
                for (int j = 0; j < this.typeLayout.items.size(); ++j) {
                    final LangLa_Component cell = (LangLa_Component) this.typeLayout.items.elementAt(j);
                    vector.addElement(new LangLa_TouchZone(1000 + j, 5 + cell.cx, 4, 5 + AppListener.gI().insetLeft + cell.width, 5 + cell.cy + cell.height, null, this)); // cac nhan vat
                    // Row 4 also gets zone 1009, but the second column has only four types, and
                    // onInput ignores it through the type < 9 check.
                    vector.addElement(new LangLa_TouchZone(1005 + j, 42 + cell.cx, 4, 42 + AppListener.gI().insetLeft + cell.width, 5 + cell.cy + cell.height, null, this)); // cac nhan vat
                }
            }
        }
        return vector;
    }

    @Override
    public void onInput(final LangLa_TouchZone zone, final int n, final int n2) {
        // Leaving shows a title screen, flags return to login and starts the 50-frame countdown
        // that paint turns into a logout.
        if (zone.id == 4000) {
            showScreen(Caption.leaveTitle).items.clear();
            CheckVersionScreen.returnToLogin = true;
            AppListener.gI().countdown = 50;
            LangLa_Overlay.instance().dismiss();
        } else if (zone.id >= 1000 && zone.id < 2000) { // khi chon nhan vat
            // The id offset is the type: zones 1000-1004 give types 0-4 and 1005-1008 give types
            // 5-8.
            final int type = zone.id - 1000;
            if (type < 9) {
                this.selectType(type);
                // A new type restarts the panel reveal.
                this.revealSize = 0;
            }
            LangLa_Overlay.instance().dismiss();
        } else {
            switch (zone.id) {
                case 3000: {
                    if (zone.list.selectedIndex >= 0) {
                        int id;
                        // map the tapped row to the character shown in that slot
                        if (zone.list.selectedIndex == 0) {
                            // Row 0 is the leftmost slot, which paint fills with entry 2 + roller;
                            // other rows shift by one. With roller 1, rows 0, 1 and 2 map to 3, 1
                            // and 2.
                            id = zone.list.selectedIndex + roller + 2;
                        }else
                            id = zone.list.selectedIndex + roller -1 ;
                        // With two characters and roller 0, row 0 gives id 2, which is out of
                        // range, so tapping that empty slot opens the creation form.
                        if (charRoller.size() > 3) {
                            if (id >= charRoller.size()) {
                                id -= charRoller.size();
                            }
                        }
                        if (id >= 0 && id < charRoller.size()) {
                            sendSelect(id);
                            return;
                        }
                        this.setCreating(true);
                    }
                    break;
                }
                case 3001: {
                    LangLa_CharView view = (LangLa_CharView) zone.data;
                    sendSelect(charRoller.indexOf(view));
                    break;
                }
            }
        }
    }

    private void refreshInfo() {
        if (!this.creating && this.chars[this.selectedIndex] != null) {
            Char ch = this.chars[this.selectedIndex].character;
            ch = this.chars[this.selectedIndex].character;
        }
    }

    @Override
    public void onEvent(final int id, final Object o, final LangLa_Control control) {
        switch (id) {
            // The arrow buttons rotate roller forward and back, wrapping at charRoller.size().
            case 2005:
                ++this.roller;
                if (roller >= charRoller.size()) {
                    this.roller = 0;
                }
                break;
            case 2006:
                --this.roller;
                if (this.roller < 0) {
                    this.roller = charRoller.size() - 1;
                }
                break;
            case 2007: {
                try {
                    if (!this.creating) {
                        // Counts filled slots; creation is refused only when every slot in chars
                        // holds a character.
                        int used = 0;
                        for (int i = 0; i < this.chars.length; ++i) {
                            if (this.chars[i] != null) {
                                ++used;
                            }
                        }
                        if (used == this.chars.length) {
                            DataCenter.gI().currentScreen.showMessage(Caption.slotsFullMessage, -65536);
                        } else {
                            this.setCreating(true);
                        }
                    } else if (this.textField.getText().length() == 0) {
                        Binary2.showInput(textField, "", "", this.textField.maxLength, this.textField.inputType, false);
                    } else {
                        this.sendCharName();
                    }
                } catch (Exception ex) {
                }
                return;
            }
            case 2008: {
                // Back in list mode leaves the same way as zone 4000; in creation mode it returns
                // to the list.
                if (!this.creating) {
                    showScreen(Caption.logoutTitle).items.clear();
                    CheckVersionScreen.returnToLogin = true;
                    AppListener.gI().countdown = 50;
                    return;
                }
                this.setCreating(false);
                break;
            }
        }
    }

    @Override
    public void paint(final Graphics graphics) {
        // Counts down one step per frame; reaching zero logs out and skips drawing that frame.
        if (AppListener.gI().countdown > 0) {
            AppListener.gI().countdown--;
            if (AppListener.gI().countdown == 0) {
                DataCenter.gI().logout();
                return;
            }
        }
        // Background scaled to bgWidth by bgHeight and centered on the screen.
        graphics.drawRegion(AppListener.background, 0, 0, AppListener.background.width, AppListener.background.height, 0, DataCenter.gI().widthScreen / 2, DataCenter.gI().heightScreen / 2, DataCenter.gI().bgWidth, DataCenter.gI().bgHeight, 3);
        for (int i = 0; i < this.effects.length; ++i) {
            this.effects[i].paint(graphics);
        }
        if (!this.creating) {
            LangLa_Images.draw(graphics, 29, -360, 32, DataCenter.gI().heightScreen - (60 - arrowmove), 33);
            mFont.drawString(mFont.regular, graphics, "C\u00fat", 36, DataCenter.gI().heightScreen - (112 - arrowmove), 2, -1, -2560);
            paintPanel(graphics, listBox.cx, listBox.cy);
            // Draws a base image under each of up to three slot cells.
            for (int i = 0; i < this.slotLayout.items.size() && i < 3; i++) {
                final LangLa_Component cell = (LangLa_Component) this.slotLayout.items.elementAt(i);
                LangLa_Images.draw(graphics, 16, 0, listBox.itemSize * i + listBox.itemSize / 2, cell.cy + this.listBox.height, 33);
            }

            for (int i = 0; i < this.slotLayout.items.size() ; ++i) {
                final LangLa_Component cell = (LangLa_Component) this.slotLayout.items.elementAt(i);
                // Slot i is drawn one item to the right, except slot 2, which goes to the first
                // position, so left to right the row shows slots 2, 0 and 1.
                int x = listBox.itemSize * (i + 1) + listBox.itemSize / 2;
                int y = cell.cy + 8;
                if (i == 2) {
                    x = listBox.itemSize / 2;
                }
                if (!this.slotLayout.animating) {
                    if (i < charRoller.size()) {
                        // i is below the size and roller is kept below it by onEvent, so one
                        // subtraction keeps m in range.
                        int m = i + roller;
                        if (m >= charRoller.size()) {
                            m = m - charRoller.size();
                        }
                        final LangLa_CharView view = (LangLa_CharView) charRoller.get(m);
                        view.character.setXY(x, y);
                        // Views load on their first paint; initLayout clears loaded to force a
                        // reload.
                        if (!view.loaded) {
                            view.loaded = true;
                            view.load();
                        }
                        // Name and level are drawn above the character only once its data is
                        // ready; until then the loader draws instead.
                        if (view.loader.isReady()) {
                            mFont.drawString(mFont.bold, graphics, view.character.name, x, view.character.cy - 56, 2, -1, -16777216);
                            mFont.drawString(mFont.regular, graphics, Caption.levelPrefix + view.character.level(), x, view.character.cy - 66, 2, -2560, -16777216);
                            LangLa_Images.draw(graphics, 642, 0, view.character.cx, view.character.cy , 3);
                            view.character.paint(graphics);
                        } else {
                            view.loader.paint(graphics);
                        }
                    } else {
                        // Slots past the received characters show an empty marker and label.
                        LangLa_Images.draw(graphics, 57, 0, x, y + 40, 3);
                        mFont.drawString(mFont.bold, graphics, Caption.emptySlot , x, y+ 55, 2, -1, -16777216);
                    }
                }
            }
        } else {
            // Creation mode has one slot cell; a base is drawn under the preview at its height.
            LangLa_Component cell = (LangLa_Component) this.slotLayout.items.firstElement();
            LangLa_Images.draw(graphics, 16, 0, DataCenter.gI().widthScreen / 2, DataCenter.gI().heightScreen + cell.cy, 33);
            for (int i = 0; i < this.typeLayout.items.size(); ++i) {
                cell = (LangLa_Component) this.typeLayout.items.elementAt(i);
                LangLa_Images.draw(graphics, this.typeIcons[0][i], 0, 5 + cell.cx, 6 + cell.cy, 20);
                if (i < 4) {
                    LangLa_Images.draw(graphics, this.typeIcons[1][i], 0, 45 + cell.cx, 6 + cell.cy, 20);
                }
            }
            // first column holds types 0-4, second column types 5-8
            if (this.selectedType < 5) {
                cell = (LangLa_Component) this.typeLayout.items.get(this.selectedType);
                LangLa_Images.draw(graphics, 97, 0, 4 + cell.cx, 5 + cell.cy, 20);
            } else {
                cell = (LangLa_Component) this.typeLayout.items.get(this.selectedType - 5);
                LangLa_Images.draw(graphics, 97, 0, 44 + cell.cx, 5 + cell.cy, 20);
            }

            // Grows until it reaches both panel dimensions plus 10; a 110 by 84 panel needs 12
            // frames, since 120 is the first step not below 120 or 94.
            if (revealSize < this.listBox.width + 10 || revealSize < this.listBox.height + 10) {
                revealSize += 10;
            }

            int i1 = revealSize;
            int n6 = revealSize;

            // Each dimension is clamped separately, so the box stops widening and heightening at
            // its own limit.
            if (i1 > this.listBox.width + 10) {
                i1 = this.listBox.width + 10;
            }
            if (n6 > this.listBox.height + 10) {
                n6 = this.listBox.height + 10;
            }

            drawBox(graphics, this.listBox.cx - 5, this.listBox.cy - 5, i1, n6, 61, 55, 56);
            // Preview and text appear only when both layouts are still and the reveal is complete.
            if (!this.slotLayout.animating && !this.typeLayout.animating && revealSize >= this.listBox.width + 10 && revealSize >= this.listBox.height + 10) {
                // Reuses i1 and n6 for the preview position: screen center, 72 px above the
                // bottom.
                i1 = DataCenter.gI().widthScreen/2;
                n6 = DataCenter.gI().heightScreen - 72;
                previewChar.character.setXY(
                        i1,
                        n6);
                if (!previewChar.loaded) {
                    previewChar.loaded = true;
                    previewChar.load();
                }
                if (previewChar.loader.isReady()) {
                    LangLa_Images.draw(graphics, 642, 0, previewChar.character.cx, previewChar.character.cy , 3);
                    previewChar.character.paint(graphics);
                } else {
                    previewChar.loader.paint(graphics);
                }
                // Rows between beginList and endList are drawn in the panel's scrolled
                // coordinates; row 0 holds the type name.
                beginList(graphics, this.listBox);

                mFont.drawString(mFont.bold, graphics, (DataCenter.altLayout ? Caption.altTypeNames : Caption.typeNames)[this.selectedType], 3, this.listBox.itemSize / 2, 0, -3407617, 0);
                final int h = this.listBox.itemSize;

                for (int j = 0; j < this.descriptionLines.length; ++j) {
                    // Only rows the panel shows are drawn; line j goes in row j + 1.
                    if (this.listBox.isVisible((j + 1) * h)) {
                        mFont.drawString(mFont.regular, graphics, this.descriptionLines[j], 3, (j + 1) * h + h / 2, 0, -6488, 0);
                    }
                }

                endList(graphics);
            }
        }
        // Loading text shows under the preview while components load.
        if (LangLa_Component.loading) {
            mFont.drawString(mFont.regular, graphics, Caption.loadingText, DataCenter.gI().widthScreen / 2, DataCenter.gI().heightScreen - 52, 2, -2560, 2, 1);
        }
        LangLa_Overlay.instance().render(-1);
    }

    @Override
    public void update() {
        try {
            final long now = Utlis.time();
            // auto-select a character at most every 5 seconds while the login flag is set
            if (DataCenter.autoLoginState > 0 && now - this.lastCheckLoginTime > 5000L) {
                this.lastCheckLoginTime = now;
                // An empty stored name picks the first character; otherwise the first
                // case-insensitive name match is selected, and autoLoginState becomes 2 before
                // either send.
                if (Char.gI().name.length() == 0 && charRoller.size() > 0) {
                    DataCenter.autoLoginState = 2;
                    this.sendSelect(0);
                } else {
                    for (int size = this.charRoller.size(), i = 0; i < size; ++i) {
                        if (((LangLa_CharView) this.charRoller.get(i)).character.name.toLowerCase().equals(Char.gI().name.toLowerCase())) {
                            DataCenter.autoLoginState = 2;
                            this.sendSelect(i);
                            break;
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }

        for (int i = 0; i < this.effects.length; ++i) {
            this.effects[i].update();
        }
        if (this.listBox != null) {
            this.listBox.update();
        }
        if (this.slotLayout != null) {
            // Both layouts get speed 5 on every frame before they step.
            this.slotLayout.speed = (byte) 5;
            this.slotLayout.update();
        }
        if (this.typeLayout != null) {
            this.typeLayout.speed = (byte) 5;
            this.typeLayout.update();
        }
        if (!this.creating && this.slotLayout != null && !this.slotLayout.animating) {
            // Arrows appear only with more than three characters, the number paint can place in
            // one row.
            if (charRoller.size()>3) {
                nextChar.setHidden(false);
                prevChar.setHidden(false);
            } else {
                nextChar.setHidden(true);
                prevChar.setHidden(true);
            }
        } else {
            nextChar.setHidden(true);
            prevChar.setHidden(true);
        }

        // The controls stay hidden while any layout animates.
        if (this.slotLayout == null || this.slotLayout.animating || this.typeLayout != null && this.typeLayout.animating) {
            if (this.textField != null) {
                this.textField.setHidden(true);
            }
            if (this.btnBack != null) {
                this.btnBack.setHidden(true);
            }
            if (this.btnCreate != null) {
                this.btnCreate.setHidden(true);
            }
            if (this.btnExtra != null) {
                this.btnExtra.setHidden(creating);
            }
        } else {

            if (this.textField != null) {
                this.textField.setHidden(false);
            }
            if (this.btnBack != null) {
                this.btnBack.setHidden(false);
            }
            if (this.btnCreate != null) {
                this.btnCreate.setHidden(false);
            }
            if (this.btnExtra != null) {
                this.btnExtra.setHidden(creating);
            }
        }
        // Every character is parked at (-100, -100) before its update; paint sets the position of
        // each view it draws.
        for (int i = 0; i < this.chars.length; ++i) {
            if (this.chars[i] != null) {
                this.chars[i].character.setXY(-100, -100);
                this.chars[i].update(i);
            }
        }
        if (previewChar != null) {
            // The preview is updated and turned to facing 2 on every frame.
            previewChar.update((byte) 3);
            previewChar.character.facing = 2;
        }

    }

    @Override
    public void updateKey() {
        // Key 12 toggles between list and creation mode.
        if (KeyState.pressed[12]) {
            setCreating(!this.creating);
        }
    }

    /**
     * Trims the name and collapses runs of spaces: "  Ann   Lee " trims to "Ann   Lee", one pass
     * gives "Ann  Lee", a second gives "Ann Lee". The cleaned name goes back into the field, then
     * message -128 carries the type byte and the name, and the waiting indicator shows.
     */
    public void sendCharName() {
        Message messgea = null;
        boolean sending = false;

        try {
            sending = true;

            String substring;
            for (substring = textField.getText().trim(); substring.contains("  "); substring = substring.replaceAll("  ", " ")) {
            }
            textField.setText(substring);

            messgea = new Message((byte) -128);
            messgea.writeByte(this.selectedType);
            messgea.writeUTF(substring);
            messgea.send();
            showWaiting();
            sending = false;
        } catch (Exception ex) {
            Utlis.println(ex);
            sending = false;
        } finally {
            if (sending && messgea != null) {
                messgea.close();
            }
        }

        if (messgea != null) {
            messgea.close();
            return;
        }
    }

    /**
     * Sends message -127 with the charRoller index, followed by an int read from arrayData[1] for
     * servers whose typeServer is 5.
     */
    private void sendSelect(int charID) {
        Message messgea = null;
        boolean sending = false;
        // sends the selection only while connected; a lost connection already goes back to login
        while (true) {
            try {
                sending = true;
                // The loop ends after one send, when not connected, or on the first exception.
                if (!Session.gI().isConnected) {
                    break;
                } else {
                    // A pending clear runs once, just before the selection is sent.
                    if (DataCenter.gI().pendingClear) {
                        DataCenter.gI().pendingClear = false;
                        LangLa_Component.clearAll();
                    }
                    messgea = new Message((byte) -127);
                    messgea.writeByte(charID);
                    if (DataCenter.gI().currentServer.typeServer == 5) {
                        // A value that does not parse as an int ends in the catch before send, so
                        // nothing is sent.
                        messgea.writeInt(Integer.parseInt(DataCenter.gI().currentServer.arrayData[1].trim()));
                    }
                    messgea.send();
                    showWaiting();
                    sending = false;
                    break;
                }
            } catch (Exception e) {
                Utlis.println(e);
                sending = false;
                break;
            } finally {
                if (sending && messgea != null) {
                    messgea.close();
                }
            }
        }
        if (messgea != null) {
            messgea.close();
        }
    }

    @Override
    public void onBack() {
        if (this.creating) {
            this.setCreating(false);
        } else {
            showScreen(Caption.logoutTitle).items.clear();
            CheckVersionScreen.returnToLogin = true;
            AppListener.gI().countdown = 50;
        }
    }
}
