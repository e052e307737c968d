// Stand-in for Minecraft's ServerStatusPinger: asks a server for its MOTD and stores it in the entry.
package net.minecraft.client.multiplayer;

import io.netty.channel.Channel;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.network.EventLoopGroupHolder;

public class ServerStatusPinger {
    public void pingServer(ServerData data, Runnable onPersistentDataChange, Runnable onPongResponse, EventLoopGroupHolder eventLoopGroupHolder) {
        Connection connection = new Connection(PacketFlow.CLIENTBOUND);
        data.motd = null;
        connection.listener = (c, line) -> {
            // The reply is a single "motd " line here; Minecraft's status reply also carries
            // players, version and icon.
            data.motd = Component.literal(line.substring("motd ".length()));
            onPongResponse.run();
        };
        Channel channel = Connection.connect(ServerAddress.parseString(data.ip), eventLoopGroupHolder, connection);
        channel.closeFuture().addListener(future -> {
            if (data.motd == null) {
                data.motd = Component.literal("Can't connect to server");
                onPersistentDataChange.run();
            }
        });
        channel.writeAndFlush("status");
    }
}
