// Stand-in for Minecraft's Gui: holds the current screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private final Minecraft minecraft;
    public Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        // Null only clears the field here; Minecraft's own setScreen(null) opens the title screen
        // when no world is loaded.
        if (screen != null) screen.init(minecraft, minecraft.width, minecraft.height);
    }
}
