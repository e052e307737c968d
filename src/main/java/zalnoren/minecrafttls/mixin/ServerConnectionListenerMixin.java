/*
 * Adds server-side mutual TLS to the game's TCP listener. The Redirect swaps the child handler
 * given to ServerBootstrap for a wrapper that puts an SslHandler first in each new socket
 * channel's pipeline and then runs the original initializer through reflection. The SslContext
 * comes from three files in config/mtls_server, and the result of the first completed check, a
 * context or null, is kept in static fields. When any file is missing the listener passes traffic
 * through unencrypted; otherwise each client must present a certificate that verifies against
 * ca.crt.
 */
package zalnoren.minecrafttls.mixin;

import zalnoren.minecrafttls.MinecraftTLS;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.ssl.ClientAuth;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.File;
import java.lang.reflect.Method;

import net.minecraft.server.network.ServerConnectionListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(ServerConnectionListener.class)
public class ServerConnectionListenerMixin {

    @Unique
    private static final Method mtls$INIT_CHANNEL_METHOD;

    @Unique
    private static SslContext mtls$cachedSslContext = null;

    @Unique
    private static boolean mtls$isInitialized = false;

    static {
        try {
            // initChannel is protected, so it is made accessible once here; invoking this abstract
            // method on the wrapped initializer dispatches to its own override.
            mtls$INIT_CHANNEL_METHOD = ChannelInitializer.class.getDeclaredMethod("initChannel", Channel.class);
            mtls$INIT_CHANNEL_METHOD.setAccessible(true);
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("[mTLS] Failed to reflectively access ChannelInitializer#initChannel", e);
        }
    }

    /**
     * Synchronized so that concurrent listener starts share one build. isInitialized is set before
     * the files are checked, so a null result from missing files is also remembered, and files
     * added later are not seen until the process restarts.
     */
    @Unique
    private static synchronized SslContext mtls$getOrBuildSslContext() {
        if (mtls$isInitialized) return mtls$cachedSslContext;
        mtls$isInitialized = true;

        File dir = new File("config/mtls_server");
        File ca = new File(dir, "ca.crt");
        File cert = new File(dir, "server.crt");
        File key = new File(dir, "server.key");

    // Automatic pass-through when no certificates are found
        if (!ca.exists() || !cert.exists() || !key.exists()) {
            if (!dir.exists()) {
                if (dir.mkdirs()) {
                    MinecraftTLS.LOGGER.info("[mTLS] Created directory config/mtls_server/");
                }
            }
            MinecraftTLS.LOGGER.info("[mTLS] No certificates found inside config/mtls_server/. Running in unencrypted pass-through mode.");
            return null;
        }

    // Strict mutual TLS
        try {
            // forServer takes the server's own certificate and key; trustManager(ca) with
            // ClientAuth.REQUIRE makes the handshake fail for a client without a certificate that
            // verifies against ca.crt.
            mtls$cachedSslContext = SslContextBuilder.forServer(cert, key)
                    .trustManager(ca)
                    .clientAuth(ClientAuth.REQUIRE)
                    .build();
            MinecraftTLS.LOGGER.info("[mTLS] Server SslContext initialized. Mutual TLS active.");
        } catch (Exception e) {
            // A build failure stops the listener rather than running it without TLS; the next start
            // tries again.
            MinecraftTLS.LOGGER.error("[mTLS] Failed to initialize network SSL crypto layer!", e);
            mtls$isInitialized = false;
            throw new IllegalStateException(e);
        }
        return mtls$cachedSslContext;
    }

    @Redirect(
            method = "startTcpServerListener",
            at = @At(value = "INVOKE", target = "Lio/netty/bootstrap/ServerBootstrap;childHandler(Lio/netty/channel/ChannelHandler;)Lio/netty/bootstrap/ServerBootstrap;", remap = false)
    )
    private ServerBootstrap onChildHandler(ServerBootstrap bootstrap, ChannelHandler childHandler) {
        // Other handler types are passed through as they are, since only a ChannelInitializer can
        // be driven by the reflective initChannel call.
        if (!(childHandler instanceof ChannelInitializer)) {
            return bootstrap.childHandler(childHandler);
        }

        SslContext sslContext = mtls$getOrBuildSslContext();

        return bootstrap.childHandler(new ChannelInitializer<Channel>() {
            @Override
            protected void initChannel(Channel channel) throws Exception {
            // Inject SSL pipeline if enabled
                if (sslContext != null && channel instanceof SocketChannel) {
                    channel.pipeline().addFirst("ssl", sslContext.newHandler(channel.alloc()));
                }

            // Proceed to vanilla handler initialization in either mode
                mtls$INIT_CHANNEL_METHOD.invoke(childHandler, channel);
            }
        });
    }
}
