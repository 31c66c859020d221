// Stand-in for the Fabric API (not the real library): only what this mod calls.
package net.fabricmc.fabric.api.client.rendering.v1.hud;

import net.minecraft.resources.Identifier;

public final class VanillaHudElements {
    public static final Identifier CROSSHAIR = Identifier.fromNamespaceAndPath("minecraft", "crosshair");
    public static final Identifier CHAT = Identifier.fromNamespaceAndPath("minecraft", "chat");

    private VanillaHudElements() {
    }
}
