package com.example.tabandlocatorcolor.gui;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

/**
 * GUI 使用的物品解析器。
 *
 * <p>通过 translation key 从注册表中按物品名查找。</p>
 */
public final class GuiItems {
    private GuiItems() {}

    /**
     * 通过原版 id（不带 namespace）获取物品。
     *
     * @param path 例如 {@code "white_wool"}
     */
    public static Item get(final String path) {
        // Block items use "block.minecraft." description keys, so both prefixes are checked.
        final String blockKey = "block.minecraft." + path;
        final String itemKey = "item.minecraft." + path;

        Item fallback = null; // minecraft:air
        // Scans the whole item registry on every call. Air is remembered as the result when
        // nothing matches.
        for (Item item : BuiltInRegistries.ITEM) {
            final String key = item.getDescriptionId();
            if ("item.minecraft.air".equals(key)) fallback = item;
            if (blockKey.equals(key) || itemKey.equals(key)) return item;
        }
        if (fallback != null) return fallback;

        // 极端情况下返回 registry 的第一个元素，避免空引用
        return BuiltInRegistries.ITEM.iterator().next();
    }
}
