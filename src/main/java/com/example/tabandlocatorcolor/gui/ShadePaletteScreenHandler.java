/*
 * Builds a 54-slot, six-row chest menu showing 45 shades of one base color as dyed leather horse
 * armor, with back, close and reset buttons on the bottom row. The static builder and the
 * constructor each call ShadeGenerator.generateShades with the same name. That generator has no
 * randomness, so the shades list read by getShadeForSlot matches the colors shown in slots 0..44.
 * The viewer's language sets every label, while target is only stored for callers to read.
 */
package com.example.tabandlocatorcolor.gui;

import com.example.tabandlocatorcolor.lang.Lang;

import java.util.LinkedHashSet;
import java.util.List;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * 色阶调色盘。
 *
 * <p>使用 54 槽箱子类界面（9x6）：</p>
 * <ul>
 *   <li>前 45 个槽位放置生成的 45 级色阶，每级是一个 leather_horse_armor，用于鼠标悬浮名称预览。
 *       实际染色值隐藏在容器物品上，不在 Tooltip 中显示；</li>
 *   <li>第 46 个槽位：返回按钮（上一级）；</li>
 *   <li>第 50 个槽位：关闭按钮；</li>
 *   <li>第 54 个槽位：重置（恢复默认）按钮。</li>
 * </ul>
 */
public final class ShadePaletteScreenHandler extends ChestMenu {
    private final ServerPlayer viewer;
    private final ServerPlayer target;
    /**
     * Hex strings of the form #RRGGBB in slot order, so index i belongs to slot i.
     */
    private final List<String> shades;

    public ShadePaletteScreenHandler(final int syncId, final Inventory playerInventory, final ServerPlayer owner, final String baseColorName) {
        this(syncId, playerInventory, owner, owner, baseColorName);
    }

    public ShadePaletteScreenHandler(final int syncId, final Inventory playerInventory, final ServerPlayer viewer, final ServerPlayer target, final String baseColorName) {
        // createInventory runs before the fields are set, hence its own generateShades call; ROWS
        // must stay 6 to match GENERIC_9x6.
        super(MenuType.GENERIC_9x6, syncId, playerInventory, createInventory(viewer, baseColorName), ROWS);
        this.viewer = viewer;
        this.target = target;
        this.shades = ShadeGenerator.generateShades(baseColorName);
    }

    public ServerPlayer getViewer() { return viewer; }
    public ServerPlayer getTarget() { return target; }

    public static final int ROWS = 6;
    public static final int SIZE = ROWS * 9;

    /**
     * On the bottom row, 45 is the first slot, 49 the middle and 53 the last; slots 46..48 and
     * 50..52 stay empty.
     */
    public static final int BACK_SLOT = 45;
    public static final int CLOSE_SLOT = 49;
    public static final int RESET_SLOT = 53;

    private static SimpleContainer createInventory(final ServerPlayer viewer, final String baseColorName) {
        final SimpleContainer inventory = new SimpleContainer(SIZE);

        final List<String> shades = ShadeGenerator.generateShades(baseColorName);

        // Place 45 shade previews
        for (int i = 0; i < Math.min(45, shades.size()); i++) {
            final String hex = shades.get(i);
            // Drops the leading # and reads base 16, e.g. #F9801D gives 0xF9801D, used for both
            // the dye and the name color.
            final int rgb = Integer.parseInt(hex.substring(1), 16);

            final ItemStack stack = new ItemStack(GuiItems.get("leather_horse_armor"));
            stack.set(DataComponents.DYED_COLOR, new DyedItemColor(rgb));

            // Hide the dye color and attribute modifiers in the tooltip.
            final LinkedHashSet<DataComponentType<?>> hidden = new LinkedHashSet<>();
            hidden.add(DataComponents.DYED_COLOR);
            hidden.add(DataComponents.ATTRIBUTE_MODIFIERS);
            // With false, the tooltip is still shown, but the dye and attribute lines listed in
            // hidden are left out, so only the colored name shows the shade.
            stack.set(DataComponents.TOOLTIP_DISPLAY, new TooltipDisplay(false, hidden));

            final String prefix = Lang.get(viewer, "gui.tabandlocatorcolor.color_code_prefix");
            // Force a gray prefix and color only the hex string.
            stack.set(DataComponents.CUSTOM_NAME,
                    Component.literal(prefix).withColor(0xAAAAAA)
                            .append(Component.literal(hex).withColor(rgb))
            );
            inventory.setItem(i, stack);
        }

        // Navigation and extra options (bottom row at slot 45/49/53)
        final ItemStack back = new ItemStack(GuiItems.get("arrow"));
        back.set(DataComponents.CUSTOM_NAME, Lang.text(viewer, "gui.tabandlocatorcolor.button.back"));
        inventory.setItem(BACK_SLOT, back);

        final ItemStack close = new ItemStack(GuiItems.get("barrier"));
        close.set(DataComponents.CUSTOM_NAME, Lang.text(viewer, "gui.tabandlocatorcolor.button.close"));
        inventory.setItem(CLOSE_SLOT, close);

        final ItemStack reset = new ItemStack(GuiItems.get("milk_bucket"));
        reset.set(DataComponents.CUSTOM_NAME, Lang.text(viewer, "gui.tabandlocatorcolor.button.reset"));
        inventory.setItem(RESET_SLOT, reset);

        return inventory;
    }

    @Override
    public boolean stillValid(final Player player) {
        return true;
    }

    @Override
    public ItemStack quickMoveStack(final Player player, final int slot) {
        // Returning EMPTY means shift-clicking moves nothing out of the palette.
        return ItemStack.EMPTY;
    }

    public String getShadeForSlot(final int slotIndex) {
        // Slots 45..53 give null, e.g. slot 49 is the close button, and so does any index past the
        // generated list.
        if (slotIndex < 0 || slotIndex >= 45) return null;
        if (slotIndex >= shades.size()) return null;
        return shades.get(slotIndex);
    }
}
