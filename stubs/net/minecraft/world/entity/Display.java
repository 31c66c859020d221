// Stand-in for Minecraft (not the real game): display entities; a text display shows a text.
package net.minecraft.world.entity;

import net.minecraft.network.chat.Component;

public abstract class Display extends Entity {
    protected Display(String typeName) {
        super(typeName);
    }

    public static class TextDisplay extends Display {
        private Component text = Component.literal("");

        public TextDisplay() {
            super("Text Display");
        }

        public Component getText() {
            return text;
        }

        public void setText(Component text) {
            this.text = text;
        }
    }
}
