// Stand-in host (not the real game or Fabric Loader): starts the mod the way the loader does, from
// the client entrypoint named in fabric.mod.json, then plays a short scene on the stand-in and
// prints what the HUD and the open screen draw.
package net.minecraft.client.main;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

/**
 * Plays one fixed scene and ignores its arguments, unlike the game's main, which reads launch
 * options and starts the client.
 */
public final class Main {
    private Main() {
    }

    /**
     * A new game: creates the client entrypoint of fabric.mod.json and calls onInitializeClient().
     */
    public static ClientModInitializer start() throws Exception {
        Minecraft.restart();
        JsonObject modJson;
        try (Reader reader = new InputStreamReader(Main.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            modJson = JsonParser.parseReader(reader).getAsJsonObject();
        }
        // Only the first entry of entrypoints.client is created, and only when it is a plain
        // string; Fabric Loader creates every listed client entrypoint and also accepts object
        // entries.
        String entrypoint = modJson.getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString();
        ClientModInitializer initializer = (ClientModInitializer) Class.forName(entrypoint).getDeclaredConstructor().newInstance();
        initializer.onInitializeClient();
        return initializer;
    }

    public static void main(String[] args) throws Exception {
        start();
        Minecraft minecraft = Minecraft.getInstance();

        minecraft.gui.setScreen(new TitleScreen());
        print("Title screen", minecraft);

        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer();
        minecraft.gui.setScreen(null);
        minecraft.tick();

        SimpleContainer crate = new SimpleContainer(27);
        crate.setItem(0, new ItemStack("Sticky Bomb", 3));
        crate.setItem(4, new ItemStack("Kevlar Vest", 1));
        crate.setItem(9, new ItemStack("Pizza", 5));
        minecraft.gui.setScreen(new ContainerScreen(new ChestMenu(crate, new SimpleContainer(36)), Component.literal("Crate")));
        minecraft.tick();
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(Component.literal("[MONEY] +$1,250.00"), false);

        crate.getItem(0).split(2);
        minecraft.tick();
        print("Crate opened, 2 Sticky Bombs taken", minecraft);

        minecraft.gui.setScreen(null);
        minecraft.tick();
        print("Crate closed", minecraft);

        KeyMapping.click(71);
        minecraft.tick();
        print("Menu key pressed", minecraft);
    }

    private static void print(String title, Minecraft minecraft) {
        System.out.println("== " + title + " ==");
        for (String text : minecraft.gui.render().texts()) {
            System.out.println("  " + text);
        }
    }
}
