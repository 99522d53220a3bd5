/*
 * Builds a 27-slot, three-row chest menu that a viewer opens to pick a base color or a status for
 * a target player, who may be the viewer. The static inventory builder fills slots 0..15 with
 * named wool buttons from the ENTRIES table. It fills row 2 with up to eight status toggles, read
 * from the current mod config and the target's stored status. The menu only displays items. Clicks
 * are mapped back to a meaning through getBaseNameForSlot and getStatusIdForSlot, which read the
 * same ENTRIES table and config order used to build the buttons.
 */
package com.example.tabandlocatorcolor.gui;

import com.example.tabandlocatorcolor.color.ColorParser;
import com.example.tabandlocatorcolor.color.PlayerStatusStore;
import com.example.tabandlocatorcolor.config.ModConfig;
import com.example.tabandlocatorcolor.config.ModConfigManager;
import com.example.tabandlocatorcolor.lang.Lang;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;

public final class BaseColorScreenHandler extends ChestMenu {
    private final ServerPlayer viewer;
    private final ServerPlayer target;

    public BaseColorScreenHandler(final int syncId, final Inventory playerInventory, final ServerPlayer owner) {
        // Single-player form: the owner both sees the menu and is the player it acts on.
        this(syncId, playerInventory, owner, owner);
    }

    public BaseColorScreenHandler(final int syncId, final Inventory playerInventory, final ServerPlayer viewer, final ServerPlayer target) {
        // createInventory runs before the fields are assigned, so it takes viewer and target as
        // arguments; ROWS must stay 3 to match GENERIC_9x3.
        super(MenuType.GENERIC_9x3, syncId, playerInventory, createInventory(viewer, target), ROWS);
        this.viewer = viewer;
        this.target = target;
    }

    public static final int ROWS = 3;
    public static final int SIZE = ROWS * 9;
    private static final int STATUS_START_SLOT = 18; // row 2
    private static final int STATUS_MAX_BUTTONS = 8; // slots 18..25

    public ServerPlayer getViewer() { return viewer; }
    public ServerPlayer getTarget() { return target; }

    /**
     * One base color button: the name is the lang key suffix and the value getBaseNameForSlot
     * returns, and the item is the wool shown.
     */
    private record BaseEntry(String name, Item item) {}

    /**
     * Keys are container slot indexes 0..15, and LinkedHashMap keeps insertion order, so buttons
     * are placed in that order.
     */
    private static final Map<Integer, BaseEntry> ENTRIES = new LinkedHashMap<>();

    static {
        // Wool item IDs
        ENTRIES.put(0, new BaseEntry("white", GuiItems.get("white_wool")));
        ENTRIES.put(1, new BaseEntry("orange", GuiItems.get("orange_wool")));
        ENTRIES.put(2, new BaseEntry("magenta", GuiItems.get("magenta_wool")));
        ENTRIES.put(3, new BaseEntry("light_blue", GuiItems.get("light_blue_wool")));
        ENTRIES.put(4, new BaseEntry("yellow", GuiItems.get("yellow_wool")));
        ENTRIES.put(5, new BaseEntry("lime", GuiItems.get("lime_wool")));
        ENTRIES.put(6, new BaseEntry("pink", GuiItems.get("pink_wool")));
        ENTRIES.put(7, new BaseEntry("gray", GuiItems.get("gray_wool")));
        ENTRIES.put(8, new BaseEntry("light_gray", GuiItems.get("light_gray_wool")));
        ENTRIES.put(9, new BaseEntry("cyan", GuiItems.get("cyan_wool")));
        ENTRIES.put(10, new BaseEntry("purple", GuiItems.get("purple_wool")));
        ENTRIES.put(11, new BaseEntry("blue", GuiItems.get("blue_wool")));
        ENTRIES.put(12, new BaseEntry("brown", GuiItems.get("brown_wool")));
        ENTRIES.put(13, new BaseEntry("green", GuiItems.get("green_wool")));
        ENTRIES.put(14, new BaseEntry("red", GuiItems.get("red_wool")));
        ENTRIES.put(15, new BaseEntry("black", GuiItems.get("black_wool")));
    }

    private static SimpleContainer createInventory(final ServerPlayer viewer, final ServerPlayer target) {
        final SimpleContainer inventory = new SimpleContainer(SIZE);

        // Base color buttons (slots 0..15)
        for (final Map.Entry<Integer, BaseEntry> e : ENTRIES.entrySet()) {
            final ItemStack stack = new ItemStack(e.getValue().item());
            // Labels use the viewer's language, e.g. slot 3 uses the key
            // gui.tabandlocatorcolor.base.light_blue.
            stack.set(DataComponents.CUSTOM_NAME, Lang.text(viewer, "gui.tabandlocatorcolor.base." + e.getValue().name()));
            inventory.setItem(e.getKey(), stack);
        }

        // Row 2: status toggle buttons (lever/redstone_torch)
        addStatusButtons(inventory, viewer, target);

        return inventory;
    }

    private static void addStatusButtons(final SimpleContainer inventory, final ServerPlayer viewer, final ServerPlayer target) {
        final var cfg = ModConfigManager.get();
        // A missing, disabled or empty status section leaves slots 18..25 empty;
        // getStatusIdForSlot applies the same check, so clicks there return null.
        if (cfg.status == null || !cfg.status.enabled || cfg.status.statuses == null || cfg.status.statuses.isEmpty()) return;

        // If current is null, equalsIgnoreCase is false for every id, so all buttons show as off.
        final String current = PlayerStatusStore.get(target.getUUID());
        final List<Map.Entry<String, ModConfig.StatusEntry>> entries = new ArrayList<>(cfg.status.statuses.entrySet());
        // Only the first eight statuses in map iteration order get buttons; with 10 configured, n
        // is 8 and the ninth and tenth are not shown.
        final int n = Math.min(entries.size(), STATUS_MAX_BUTTONS);
        for (int i = 0; i < n; i++) {
            final var e = entries.get(i);
            final String id = e.getKey();
            final var conf = e.getValue();

            // The matching status shows a redstone torch and the others a lever; the match ignores
            // case.
            final boolean on = id.equalsIgnoreCase(current);
            final ItemStack stack = new ItemStack(on ? GuiItems.get("redstone_torch") : GuiItems.get("lever"));

            final int color = parseStatusColor(conf, cfg);
            final String name = Lang.statusText(viewer, id, conf);
            stack.set(DataComponents.CUSTOM_NAME, Component.literal(name).withColor(color));

            final List<Component> lore = new ArrayList<>();
            lore.add(Lang.text(viewer, on ? "gui.tabandlocatorcolor.status.lore_selected" : "gui.tabandlocatorcolor.status.lore_unselected"));
            lore.add(Lang.text(viewer, on ? "gui.tabandlocatorcolor.status.lore_click_off" : "gui.tabandlocatorcolor.status.lore_click_on"));
            stack.set(DataComponents.LORE, new ItemLore(lore));

            // Button i goes to slot 18 + i, so i = 7 lands on 25 and slot 26 stays empty.
            inventory.setItem(STATUS_START_SLOT + i, stack);
        }
    }

    /**
     * A null entry, or a blank or unparseable color, falls back to 0xFFFFFF, so the name always
     * gets a color.
     */
    private static int parseStatusColor(final ModConfig.StatusEntry conf, final ModConfig cfg) {
        if (conf == null || conf.color == null || conf.color.isBlank()) return 0xFFFFFF;
        final Integer rgb = ColorParser.parse(conf.color, cfg);
        return rgb != null ? rgb : 0xFFFFFF;
    }


    @Override
    public boolean stillValid(final Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int slot) {
        // Returning EMPTY means shift-clicking moves nothing out of the menu.
        return ItemStack.EMPTY;
    }

    /**
     * Maps slots 0..15 to their base name, e.g. slot 14 gives red; any other slot gives null.
     */
    public static String getBaseNameForSlot(final int slotIndex) {
        final BaseEntry e = ENTRIES.get(slotIndex);
        return e == null ? null : e.name();
    }

    /**
     * 状态按钮槽位：行2（18..25）。
     */
    public static String getStatusIdForSlot(final int slotIndex) {
        // Turns the slot into a button index: slot 20 gives 2, slot 17 gives -1 and slot 26 gives
        // 8, and the last two return null.
        final int idx = slotIndex - STATUS_START_SLOT;
        if (idx < 0 || idx >= STATUS_MAX_BUTTONS) return null;

        final var cfg = ModConfigManager.get();
        if (cfg.status == null || !cfg.status.enabled || cfg.status.statuses == null || cfg.status.statuses.isEmpty()) return null;

        // Walks the keys to position idx, relying on the same iteration order addStatusButtons
        // used; an index past the last status, e.g. idx 5 with 3 statuses, returns null.
        int i = 0;
        for (String k : cfg.status.statuses.keySet()) {
            if (i == idx) return k;
            i++;
        }
        return null;
    }
}
