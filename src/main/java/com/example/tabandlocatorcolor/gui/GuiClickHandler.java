/*
 * Provides a static register method whose body does nothing.
 */
package com.example.tabandlocatorcolor.gui;

/**
 * 暂不做自定义菜单点击处理。
 */
public final class GuiClickHandler {
    private GuiClickHandler() {}

    public static void register() {
        // no-op
    }
}
