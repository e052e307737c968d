// Stand-in for Minecraft's ServerData: a server list entry, saved as a CompoundTag.
package net.minecraft.client.multiplayer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

public class ServerData {
    public String name, ip;
    public Component motd;

    public ServerData(String name, String ip) {
        this.name = name;
        this.ip = ip;
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putString("name", name);
        tag.putString("ip", ip);
        return tag;
    }

    public static ServerData read(CompoundTag tag) {
        return new ServerData(tag.getString("name").orElse(""), tag.getString("ip").orElse(""));
    }

    /**
     * Copies only name and ip here; Minecraft's copyFrom also copies the icon and other entry
     * settings.
     */
    public void copyFrom(ServerData other) {
        this.name = other.name;
        this.ip = other.ip;
    }
}
