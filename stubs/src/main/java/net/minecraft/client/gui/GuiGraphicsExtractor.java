// Stand-in for Minecraft's GuiGraphicsExtractor: writes down what is drawn, as text.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    public final StringBuilder drawn = new StringBuilder();

    public void text(Font font, Component text, int x, int y, int color) {
        drawn.append(x).append(',').append(y).append(' ').append(text.getString()).append('\n');
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        text(font, text, x, y, color);
    }
}
