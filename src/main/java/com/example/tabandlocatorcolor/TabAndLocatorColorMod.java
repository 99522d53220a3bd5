/*
 * Starts the mod on the server side. It loads the config, then every persisted player store and
 * the language data, and registers the command. It also hooks player joins so that each join
 * triggers a refresh of every player's tab entries.
 */
package com.example.tabandlocatorcolor;

import com.example.tabandlocatorcolor.color.AutoColorStore;
import com.example.tabandlocatorcolor.color.PlayerColorStore;
import com.example.tabandlocatorcolor.color.PlayerStatusStore;
import com.example.tabandlocatorcolor.color.PlayerSymbolVisibilityStore;
import com.example.tabandlocatorcolor.color.TeamModeStore;
import com.example.tabandlocatorcolor.command.LocatorColorCommand;
import com.example.tabandlocatorcolor.config.ModConfigManager;
import com.example.tabandlocatorcolor.lang.Lang;
import com.example.tabandlocatorcolor.network.ColorRefreshUtil;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class TabAndLocatorColorMod implements ModInitializer {
    public static final String MOD_ID = "tabandlocatorcolor";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        ModConfigManager.load();
        PlayerColorStore.load();
        AutoColorStore.load();
        PlayerStatusStore.load();
        PlayerSymbolVisibilityStore.load();
        TeamModeStore.load();
        Lang.load();
        LocatorColorCommand.register();
        // The refresh is handed to server.execute, so it is queued on the server thread instead of
        // running inside the join callback itself.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) ->
                server.execute(() -> ColorRefreshUtil.refreshAllTabsForAllPlayers(server))
        );
        LOGGER.info("TabAndLocatorColor loaded");
    }

    /**
     * Logs at info level, gated by the debugLogging config flag, so debug output shows up without
     * changing the logger's level.
     */
    public static void debug(String message, Object... args) {
        if (ModConfigManager.get().debugLogging) {
            LOGGER.info(message, args);
        }
    }
}
