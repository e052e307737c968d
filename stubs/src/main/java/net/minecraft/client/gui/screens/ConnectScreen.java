// Stand-in for Minecraft's ConnectScreen: joins a server entry on a connector thread.
package net.minecraft.client.gui.screens;

import io.netty.channel.Channel;
import java.io.IOException;
import java.util.Base64;
import java.util.concurrent.CompletableFuture;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.network.EventLoopGroupHolder;

public class ConnectScreen {
    public final CompletableFuture<Connection> joined = new CompletableFuture<>();

    public static ConnectScreen startConnecting(Minecraft minecraft, ServerData data) {
        ConnectScreen screen = new ConnectScreen();
        // This stub parses data.ip itself and opens no screen; Minecraft's startConnecting takes a
        // parent screen and a ServerAddress and shows the screen itself.
        screen.connect(minecraft, ServerAddress.parseString(data.ip), data);
        return screen;
    }

    private void connect(Minecraft minecraft, ServerAddress address, ServerData data) {
        new Thread(() -> {
            try {
                Connection connection = new Connection(PacketFlow.CLIENTBOUND);
                connection.listener = (c, line) -> {
                    if (line.startsWith("key ")) {
                        c.enableEncryption(Base64.getDecoder().decode(line.substring(4)));
                        c.send("login " + minecraft.user);
                    } else if (line.startsWith("welcome ")) {
                        joined.complete(c);
                    }
                };
                Channel channel = Connection.connect(address, EventLoopGroupHolder.REMOTE, connection);
                channel.closeFuture().addListener(future -> joined.completeExceptionally(new IOException("connection closed")));
                channel.writeAndFlush("hello");
            } catch (Exception e) {
                joined.completeExceptionally(e);
            }
        }, "Server Connector").start();
    }
}
