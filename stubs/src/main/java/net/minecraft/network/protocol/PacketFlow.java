// Stand-in for Minecraft's PacketFlow: which side a connection receives on.
package net.minecraft.network.protocol;

public enum PacketFlow { SERVERBOUND, CLIENTBOUND }
