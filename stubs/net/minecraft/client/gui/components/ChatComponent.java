// Stand-in for Minecraft (not the real game): keeps the chat lines it is given.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addClientSystemMessage(Component message) {
        messages.add(message);
    }

    public List<Component> getMessages() {
        return messages;
    }
}
