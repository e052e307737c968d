// Stand-in for Minecraft's client: its gui, a font, a fixed window size and the player's name.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;

public class Minecraft {
    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    public final int width = 400, height = 240;
    public final String user;

    public Minecraft(String user) {
        this.user = user;
    }
}
