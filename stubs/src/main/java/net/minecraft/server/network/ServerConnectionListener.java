// Stand-in for Minecraft's ServerConnectionListener: answers status requests and logs players in.
package net.minecraft.server.network;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.*;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import java.net.InetAddress;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;

public class ServerConnectionListener {
    public final List<Connection> connections = new CopyOnWriteArrayList<>();
    private final String motd;

    public ServerConnectionListener(String motd) {
        this.motd = motd;
    }

    public void startTcpServerListener(InetAddress address, int port) {
        new ServerBootstrap().childHandler(new ChannelInitializer<Channel>() {
            @Override
            protected void initChannel(Channel channel) {
                Connection connection = new Connection(PacketFlow.SERVERBOUND);
                connection.listener = ServerConnectionListener.this::handle;
                channel.pipeline().addLast(connection);
                connections.add(connection);
                channel.closeFuture().addListener(future -> connections.remove(connection));
            }
        }).group(EventLoopGroupHolder.REMOTE.group).channel(NioServerSocketChannel.class).bind(address, port).syncUninterruptibly();
    }

    private void handle(Connection connection, String line) {
        String[] words = line.split(" ", 2);
        switch (words[0]) {
            case "status" -> connection.send("motd " + motd).addListener(ChannelFutureListener.CLOSE);
            case "hello" -> {
                byte[] key = new byte[16];
                new SecureRandom().nextBytes(key);
                // This stub picks the key and sends it as plain Base64; in Minecraft the client
                // picks it and returns it under the server's RSA public key.
                connection.send("key " + Base64.getEncoder().encodeToString(key));
                connection.enableEncryption(key);
            }
            case "login" -> {
                connection.send("welcome " + words[1]);
                System.out.println(words[1] + " joined the game");
            }
        }
    }
}
