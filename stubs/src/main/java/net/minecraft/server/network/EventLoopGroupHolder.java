// Stand-in for Minecraft's EventLoopGroupHolder: the Netty event loops that connections run on.
package net.minecraft.server.network;

import io.netty.channel.*;
import io.netty.channel.nio.NioIoHandler;

public class EventLoopGroupHolder {
    public static final EventLoopGroupHolder REMOTE = new EventLoopGroupHolder();
    public final EventLoopGroup group = new MultiThreadIoEventLoopGroup(NioIoHandler.newFactory());
}
