// Stand-in for Minecraft's AbstractWidget: a widget's place, size and message.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    /**
     * x and y never change in this stub; Minecraft's widgets move through setX and setY.
     */
    private final int x, y, height;
    private int width;
    private Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + width + "x" + height + " '" + message.getString() + "'";
    }
}
