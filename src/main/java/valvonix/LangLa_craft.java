/*
 * A bag-tab panel where the player places two stacks into input slots, sees a preview in a third
 * slot and sends a craft request to the server. refreshItems filters the character's bag down to
 * items with ids 751 and 752, and update re-runs that filter while a tab other than 0 is shown. On
 * tab 0 the three grids are updated, painted and registered as touch zones 2001 to 2003, and
 * onInput routes their touches and the craft button (id 0). craftItem checks both inputs locally
 * before writing their bag indexes into message -53. refresh empties the slots when the bag update
 * arrives, while returnItems writes held inputs back into the bag array.
 */
package valvonix;

import com.tgame.model.Caption;

import java.util.Vector;

public class LangLa_craft extends LangLa_BagTabPanel {
    /**
     * Indexes 0 and 1 are the inputs and index 2 is the preview set by updatePreview; returnItems
     * writes back only the first two.
     */
    public Item[] items = new Item[3];
    /**
     * Three one-cell grids 70 pixels apart at x 50, 120 and 190; paint highlights a slot whose
     * selectedIndex is 0 or more, and selectSlot resets the others to -1.
     */
    private LangLa_Grid[] slots = new LangLa_Grid[3];
    private LangLa_Button craftButton;
    /**
     * Set to 0 or 1 by touches on zones 2001 and 2002; a touch on zone 2003 leaves it unchanged.
     */
    public int selectedSlot;

    public LangLa_craft(MainScreen screen) {
        super(screen, new String[]{"Ch\u1ebf t\u1ea1o v\u1eadt ph\u1ea9m", Caption.bagTab});
        this.slots[0] = new LangLa_Grid((byte) 1, 50, this.contentTop() + 50, 50, 50, 50, 1, 1);
        this.slots[1] = new LangLa_Grid((byte) 1, 120, this.contentTop() + 50, 50, 50, 50, 1, 1);
        this.slots[2] = new LangLa_Grid((byte) 1, 190, this.contentTop() + 50, 50, 50, 50, 1, 1);
        // The button is centred by offsetting 35 from the middle, sits 33 pixels above the bottom,
        // and uses action id 0, which onInput maps to craftItem.
        this.craftButton = this.addButton(this.width / 2 - 35, this.height - 33, "Ch\u1ebf t\u1ea1o", this, 0, -8);
        this.addItem(this.craftButton, 0);
    }

    @Override
    public void refreshItems() {
        // bagItems is as long as the bag. Matching items (ids 751 and 752) are packed at the front and
        // the rest stays null.
        this.bagItems = new Item[Char.gI().arrItemBag.length];
        int count = 0;
        // Example: a bag of five slots holding 752, null, 751, 5 and null gives bagItems {752,
        // 751, null, null, null}.
        for (int i = 0; i < Char.gI().arrItemBag.length; ++i) {
            if (Char.gI().arrItemBag[i] != null && (Char.gI().arrItemBag[i].id == 751 || Char.gI().arrItemBag[i].id == 752)) {
                this.bagItems[count] = Char.gI().arrItemBag[i];
                ++count;
            }
        }
    }

    @Override
    public void selectTab(int type) {
        super.selectTab(type);
    }

    @Override
    public void update() {
        super.update();
        // Only tab 0 has grids to update; any other tab rebuilds the filtered list every frame, so
        // bag changes show at once.
        if (this.getSelectedTab() == 0) {
            for (int i = 0; i < this.slots.length; ++i) {
                this.slots[i].update();
            }
        } else {
            this.refreshItems();
        }
    }

    @Override
    public void paint(Graphics g) {
        // With no tab beyond index 0, the panel draws its own frame titled craftTitle instead of
        // the tabbed one.
        if (this.getLastIndex() <= 0) {
            this.paintFrame(g, this.cx, this.cy, this.width, this.height, Caption.craftTitle, (byte) 2, this.closeButton);
        } else {
            super.paint(g);
        }
        if (this.getSelectedTab() == 0) {
            mFont.drawString(mFont.regular, g, "\u0110\u1eb7t v\u1eadt ph\u1ea9m v\u00e0o 2 \u00f4", 14, this.contentTop() + 9, 0, -10831436, -16777216);
            mFont.drawString(mFont.regular, g, "C\u1ea7n: 5000 v\u1eadt ph\u1ea9m 640 v\u00e0 50 v\u1eadt ph\u1ea9m 641", 14, this.contentTop() + 25, 0, -10831436, -16777216);
            Slots.draw(g, this.slots[0].cx, this.slots[0].cy, this.items[0], this.slots[0].selectedIndex >= 0, "V\u1eadt ph\u1ea9m 640");
            mFont.drawString(mFont.regular, g, "\u2192", this.slots[0].cx + 60, this.slots[0].cy + 15, 2, -1, -16777216);
            Slots.draw(g, this.slots[1].cx, this.slots[1].cy, this.items[1], this.slots[1].selectedIndex >= 0, "V\u1eadt ph\u1ea9m 641");
            mFont.drawString(mFont.regular, g, "\u2192", this.slots[1].cx + 60, this.slots[1].cy + 15, 2, -1, -16777216);
            Slots.draw(g, this.slots[2].cx, this.slots[2].cy, this.items[2], this.slots[2].selectedIndex >= 0, "Xem");
            this.endList(g);
        }
    }

    @Override
    public Vector getControls() {
        Vector controls = super.getControls();
        if (this.getSelectedTab() == 0) {
            for (int i = 0; i < this.slots.length; ++i) {
                // Zone ids are 2001 plus the slot index, giving 2001, 2002 and 2003 to match the
                // cases in onInput.
                controls.addElement(this.slots[i].touchZone(2001 + i, this));
            }
        }
        return controls;
    }

    @Override
    public void onInput(LangLa_TouchZone event, int x, int y) {
        // Id 0 while the last tab is selected returns the slot items before the base class handles
        // the event.
        if (this.getSelectedTab() == this.getLastIndex() && event.id == 0) {
            this.returnItems();
        }
        super.onInput(event, x, y);
        if (this.getSelectedTab() == 0) {
            switch (event.id) {
                case 0: {
                    this.craftItem();
                    break;
                }
                case 2001: {
                    this.selectedSlot = 0;
                    this.selectSlot(event.list, event.list.selectedIndex);
                    // The tooltip for the touched slot replaces any popup already open.
                    this.popup = Slots.tooltip(event, this, this.items[0]);
                    break;
                }
                case 2002: {
                    this.selectedSlot = 1;
                    this.selectSlot(event.list, event.list.selectedIndex);
                    this.popup = Slots.tooltip(event, this, this.items[1]);
                    break;
                }
                case 2003: {
                    break;
                }
            }
        }
    }

    public void updatePreview() {
        // The preview needs both inputs, so with either missing it is cleared.
        if (this.items[0] == null || this.items[1] == null) {
            this.items[2] = null;
            return;
        }
        try {
            // The preview is a locked item with id 753; if building it throws, the slot is left
            // empty instead of the exception escaping.
            this.items[2] = new Item(753);
            this.items[2].isLock = true;
        } catch (Exception e) {
            this.items[2] = null;
        }
    }

    /**
     * Clearing every grid before marking the touched one keeps at most one slot highlighted.
     */
    private void selectSlot(LangLa_ListView grid, int slotIndex) {
        for (int i = 0; i < this.slots.length; ++i) {
            this.slots[i].selectedIndex = -1;
        }
        grid.selectedIndex = slotIndex;
    }

    @Override
    public void returnItems() {
        super.returnItems();
        for (int i = 0; i < this.items.length; ++i) {
            if (this.items[i] != null && i < 2) {
                // Each held input goes back to the bag position stored in its index field, and
                // then its slot is emptied.
                Char.gI().arrItemBag[this.items[i].index] = this.items[i];
                this.items[i] = null;
            }
        }
    }

    private void craftItem() {
        try {
            if (this.items[0] == null || this.items[1] == null) {
                DataCenter.gI().currentScreen.showMessage("Vui l\u00f2ng \u0111\u1eb7t \u0111\u1ee7 v\u1eadt ph\u1ea9m v\u00e0o 2 \u00f4", -65536);
                return;
            }
            // Example: item 751 with 4999 fails here and with 5000 passes; the next check does the
            // same for item 752 with a limit of 50.
            if (this.items[0].id != 751 || this.items[0].getAmount() < 5000) {
                DataCenter.gI().currentScreen.showMessage("C\u1ea7n \u00edt nh\u1ea5t 5000 v\u1eadt ph\u1ea9m ID 640", -65536);
                return;
            }
            if (this.items[1].id != 752 || this.items[1].getAmount() < 50) {
                DataCenter.gI().currentScreen.showMessage("C\u1ea7n \u00edt nh\u1ea5t 50 v\u1eadt ph\u1ea9m ID 641", -65536);
                return;
            }
            // For each input the request carries a byte from sourceType and then the item's bag
            // index as a short; the slots stay filled until refresh runs.
            Message message = new Message((byte) -53);
            message.writeByte(this.sourceType());
            message.writeShort(this.items[0].index);
            message.writeByte(this.sourceType());
            message.writeShort(this.items[1].index);
            message.send();
        } catch (Exception e) {
            Utlis.println(e);
        }
    }

    /**
     * A bag update while the panel is open answers the craft: the inputs it held are now in the
     * server's bag, so the slots are emptied without giving their old copies back.
     */
    @Override
    public void refresh() {
        // Index 2 is cleared too, so the preview disappears along with the inputs.
        java.util.Arrays.fill(this.items, null);
        this.refreshItems();
        // The message shows levelCheTao and hoatLuc as read after the bag update.
        DataCenter.gI().currentScreen.showMessage("Ch\u1ebf t\u1ea1o xong: c\u1ea5p ch\u1ebf t\u1ea1o " + Char.gI().levelCheTao
                + ", ho\u1ea1t l\u1ef1c " + Char.gI().hoatLuc + ".", -2560);
    }

    /**
     * Sets TYPE_TEMP on the given item to 0 and returns the character's bag array field itself.
     */
    public Item[] resetItemType(Item item) {
        item.TYPE_TEMP = 0;
        return Char.gI().arrItemBag;
    }

    /**
     * Returns 0 in every case, so both inputs in the message carry source byte 0.
     */
    private int sourceType() {
        return 0;
    }

}
