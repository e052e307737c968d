// Stand-in for Minecraft's Connection: a game connection's Netty handler, with a plain line protocol.
package net.minecraft.network;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.*;
import io.netty.channel.*;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.*;
import io.netty.handler.codec.string.*;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.function.BiConsumer;
import javax.crypto.Cipher;
import javax.crypto.spec.*;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.server.network.EventLoopGroupHolder;

public class Connection extends SimpleChannelInboundHandler<String> {
    private final PacketFlow receiving;
    private Channel channel;
    public BiConsumer<Connection, String> listener;

    public Connection(PacketFlow receiving) {
        this.receiving = receiving;
    }

    @Override
    public void handlerAdded(ChannelHandlerContext ctx) {
        // This stub frames plain text lines itself; in Minecraft the splitter, decoder and encoder
        // are set up when the channel is initialized, and they carry packets.
        ctx.pipeline().addBefore(ctx.name(), "splitter", new LineBasedFrameDecoder(32767))
                .addBefore(ctx.name(), "decoder", new StringDecoder(StandardCharsets.UTF_8))
                .addBefore(ctx.name(), "encoder", new LineEncoder());
    }

    @Override
    public void channelActive(ChannelHandlerContext ctx) throws Exception {
        this.channel = ctx.channel();
        super.channelActive(ctx);
    }

    @Override
    protected void channelRead0(ChannelHandlerContext ctx, String line) {
        listener.accept(this, line);
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
        System.out.println(receiving + " connection failed: " + cause);
        ctx.close();
    }

    public ChannelFuture send(String line) {
        return channel.writeAndFlush(line);
    }

    public boolean isEncrypted() {
        return channel.pipeline().get("decrypt") != null;
    }

    public void enableEncryption(byte[] key) {
        try {
            setEncryptionKey(cipher(Cipher.DECRYPT_MODE, key), cipher(Cipher.ENCRYPT_MODE, key));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CFB8/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key));
        return cipher;
    }

    public void setEncryptionKey(Cipher decryptingCipher, Cipher encryptingCipher) {
        // Here encrypt also goes before splitter, whereas Minecraft's setEncryptionKey puts it
        // before the prepender.
        channel.pipeline().addBefore("splitter", "decrypt", new MessageToMessageDecoder<ByteBuf>() {
            @Override
            protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) {
                out.add(Unpooled.wrappedBuffer(decryptingCipher.update(ByteBufUtil.getBytes(in))));
            }
        }).addBefore("splitter", "encrypt", new MessageToByteEncoder<ByteBuf>() {
            @Override
            protected void encode(ChannelHandlerContext ctx, ByteBuf in, ByteBuf out) {
                out.writeBytes(encryptingCipher.update(ByteBufUtil.getBytes(in)));
            }
        });
        System.out.println(receiving + ": vanilla encryption on");
    }

    public static Channel connect(ServerAddress address, EventLoopGroupHolder holder, Connection connection) {
        return new Bootstrap().group(holder.group).channel(NioSocketChannel.class).handler(connection)
                .connect(address.getHost(), address.getPort()).syncUninterruptibly().channel();
    }
}
