/*
 * Opens the base color and shade palette menus on a viewer's screen, each acting on a target
 * player that defaults to the viewer. Each menu is created by a SimpleMenuProvider factory, with a
 * title localized for the viewer.
 */
package com.example.tabandlocatorcolor.gui;

import com.example.tabandlocatorcolor.lang.Lang;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;

/**
 * Constructs and opens menus.
 *
 * 中文说明：
 * - 基础颜色菜单（base）：由 {@link BaseColorScreenHandler} 构造，为 viewer 打开，作用于 target；
 * - 色阶调色盘（shade）：由 {@link ShadePaletteScreenHandler} 构造，为 viewer 打开，作用于 target。
 */
public final class LocatorColorGui {
    private LocatorColorGui() {}

    public static void openBaseMenu(final ServerPlayer player) {
        openBaseMenu(player, player);
    }

    public static void openBaseMenu(final ServerPlayer viewer, final ServerPlayer target) {
        viewer.openMenu(new SimpleMenuProvider(
                (syncId, inv, p) -> new BaseColorScreenHandler(syncId, inv, viewer, target),
                Lang.text(viewer, "gui.tabandlocatorcolor.base.title")
        ));
    }

    public static void openShadeMenu(final ServerPlayer player, final String baseColorName) {
        openShadeMenu(player, player, baseColorName);
    }

    public static void openShadeMenu(final ServerPlayer viewer, final ServerPlayer target, final String baseColorName) {
        // The base name is localized for the viewer only to fill the shade title; the raw
        // baseColorName goes to the handler, which uses it to generate the shades.
        final String baseName = Lang.get(viewer, "gui.tabandlocatorcolor.base." + baseColorName);
        viewer.openMenu(new SimpleMenuProvider(
                (syncId, inv, p) -> new ShadePaletteScreenHandler(syncId, inv, viewer, target, baseColorName),
                Lang.text(viewer, "gui.tabandlocatorcolor.shade.title", baseName)
        ));
    }
}
