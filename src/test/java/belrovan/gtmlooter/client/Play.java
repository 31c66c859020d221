package belrovan.gtmlooter.client;

import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;

/**
 * What a player does, on the stand-in host: start the game with the mod, open containers, read
 * chat, press keys and buttons, and look at a frame.
 */
public final class Play {
    private Play() {
    }

    /**
     * Starts a new game as the host does, with the config folder given, in a world.
     */
    public static GtmlooterClient start(Path configDir) throws Exception {
        System.setProperty("fabric.configDir", configDir.toString());
        GtmlooterClient client = (GtmlooterClient) Main.start();
        Minecraft.getInstance().level = new ClientLevel();
        Minecraft.getInstance().player = new LocalPlayer();
        return client;
    }

    public static void tick() {
        Minecraft.getInstance().tick();
    }

    public static Screen screen() {
        return Minecraft.getInstance().gui.getScreen();
    }

    public static void close() {
        Minecraft.getInstance().gui.setScreen(null);
        tick();
    }

    public static List<String> frame() {
        return Minecraft.getInstance().gui.render().texts();
    }

    public static void chat(String message) {
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(Component.literal(message), false);
    }

    public static List<String> chatLines() {
        return Minecraft.getInstance().gui.hud.getChat().getMessages().stream().map(Component::getString).toList();
    }

    public static void openMenu() {
        KeyMapping.click(GtmlooterClient.MENU_KEY);
        tick();
    }

    /**
     * Opens a 27-slot container with the given stacks in its first slots, and ticks once.
     */
    public static SimpleContainer openContainer(String title, ItemStack... stacks) {
        SimpleContainer container = new SimpleContainer(27);
        for (int i = 0; i < stacks.length; i++) {
            container.setItem(i, stacks[i]);
        }
        ChestMenu menu = new ChestMenu(container, new SimpleContainer(36));
        Minecraft.getInstance().gui.setScreen(new ContainerScreen(menu, Component.literal(title)));
        tick();
        return container;
    }

    /**
     * The button of the open screen whose label starts with the given text.
     */
    public static Button button(String label) {
        for (AbstractWidget widget : screen().children()) {
            if (widget instanceof Button button && button.getMessage().getString().startsWith(label)) {
                return button;
            }
        }
        throw new AssertionError("no button \"" + label + "\" on " + screen().getTitle().getString());
    }

    public static void press(String label) {
        button(label).onPress();
    }

    public static EditBox editBox(int index) {
        return (EditBox) screen().children().stream().filter(EditBox.class::isInstance).toList().get(index);
    }
}
