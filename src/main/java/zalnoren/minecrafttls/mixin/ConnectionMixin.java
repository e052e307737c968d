/*
 * Adds client-side mutual TLS to a Connection. At construction the connection takes the server
 * entry left in mTLSContext and clears it. When the channel becomes active, an entry with mTLS
 * enabled and all three files present gets a new client SslContext, and its SslHandler is put at
 * the front of the pipeline. With no entry, or with mTLS off, the connection goes on unchanged,
 * while missing files or any setup error close it. The trust manager holds only the certificates
 * read from the entry's CA file.
 */
package zalnoren.minecrafttls.mixin;

import zalnoren.minecrafttls.ImTLSServerData;
import zalnoren.minecrafttls.MinecraftTLS;
import zalnoren.minecrafttls.mTLSContext;

import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;
import io.netty.handler.ssl.SslHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedTrustManager;

import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Connection.class)
public class ConnectionMixin {
    @Unique
    private ServerData mtls$attachedServer;

    @Inject(method = "<init>", at = @At("RETURN"))
    private void onConstruct(PacketFlow receiving, CallbackInfo ci) {
        // RETURN places this after the constructor body; removing the value right away keeps a
        // later Connection on the same thread from taking the same entry.
        ServerData data = mTLSContext.CONNECTING_SERVER.get();
        if (data != null) {
            this.mtls$attachedServer = data;
            mTLSContext.CONNECTING_SERVER.remove();
        }
    }

    @Inject(method = "channelActive", at = @At("HEAD"))
    private void onChannelActive(ChannelHandlerContext ctx, CallbackInfo ci) {
        // Without an entry there are no paths to read, so the channel is left as it is, with no
        // TLS.
        if (mtls$attachedServer == null) {
            MinecraftTLS.LOGGER.error("[mTLS] No active server attached to this connection!");
            return;
        }

        ImTLSServerData mtlsData = (ImTLSServerData) mtls$attachedServer;
        if (!mtlsData.mtls$isEnabled()) {
            MinecraftTLS.LOGGER.debug("[mTLS] mTLS is disabled for this server entry.");
            return;
        }

        // Relative paths, such as the default config/mtls/ca.crt, resolve against the process
        // working directory, as the absolute forms logged below show.
        File ca = new File(mtlsData.mtls$getCaPath());
        File cert = new File(mtlsData.mtls$getCertPath());
        File key = new File(mtlsData.mtls$getKeyPath());

        MinecraftTLS.LOGGER.debug("[mTLS] CA Path: {}", ca.getAbsolutePath());
        MinecraftTLS.LOGGER.debug("[mTLS] Client Cert Path: {}", cert.getAbsolutePath());
        MinecraftTLS.LOGGER.debug("[mTLS] Client Key Path: {}", key.getAbsolutePath());

        // If any one of the three files is missing, the connection is closed rather than going on
        // unencrypted.
        if (!ca.exists() || !cert.exists() || !key.exists()) {
            MinecraftTLS.LOGGER.warn("[mTLS] Handshake aborted: One or more required key/cert files do not exist.");
            ctx.close();
            return;
        }

        try {
            // A new context is built for every connection, so edits to the files take effect on
            // the next connection.
            SslContext sslContext = mtls$createSslContext(ca, cert, key);

            // The host and port come from the entry's address string; given to newHandler, they
            // become the SSLEngine's peer host and port.
            ServerAddress serverAddress = ServerAddress.parseString(mtls$attachedServer.ip);
            String host = serverAddress.getHost();
            int port = serverAddress.getPort();

            SslHandler sslHandler = sslContext.newHandler(ctx.channel().alloc(), host, port);

            // The listener only logs the result; it neither closes nor retries the connection.
            sslHandler.handshakeFuture().addListener(future -> {
                if (future.isSuccess()) {
                    MinecraftTLS.LOGGER.info("[mTLS] SSL/TLS Handshake SUCCESSFUL with {}", ctx.channel().remoteAddress());
                } else {
                    MinecraftTLS.LOGGER.error("[mTLS] SSL/TLS Handshake FAILED for {}", ctx.channel().remoteAddress(), future.cause());
                }
            });
            // addFirst puts TLS nearest the socket, so the handlers already in the pipeline read
            // and write plaintext while the bytes on the wire are TLS. This SslHandler is what
            // VanillaEncryptionMixin looks for before cancelling the game's own encryption.
            ctx.pipeline().addFirst("ssl", sslHandler);

            MinecraftTLS.LOGGER.info("[mTLS] Successfully injected SslHandler into pipeline for host {}:{}", host, port);

        } catch (Exception e) {
            // Any setup error is logged, and the connection is closed rather than going on without TLS.
            MinecraftTLS.LOGGER.error("[mTLS] Critical failure during SSL pipeline initialization", e);
            ctx.close();
        }
    }
    /**
     * Builds a trust manager that checks server chains against the certificates in caFile. Every
     * certificate in the file goes into a new, empty key store under the aliases ca_0, ca_1 and so
     * on; a bundle of two certificates gives ca_0 and ca_1. The default factory then builds its
     * trust manager from that store. Read or parse errors propagate, and onChannelActive closes
     * the connection on them.
     */
    @Unique
    private static X509ExtendedTrustManager mtls$createCaTrustManager(File caFile) throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null arguments creates an empty store; setCertificateEntry throws on a
        // store that was never loaded.
        keyStore.load(null, null);

        CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
        try (InputStream is = new FileInputStream(caFile)) {
            Collection<? extends Certificate> certificates = certFactory.generateCertificates(is);
            int idx = 0;
            for (Certificate cert : certificates) {
                keyStore.setCertificateEntry("ca_" + (idx++), cert);
            }
        }

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);

        // The cast assumes the default factory's first trust manager is an X509ExtendedTrustManager.
        X509ExtendedTrustManager realManager = (X509ExtendedTrustManager) tmf.getTrustManagers()[0];

        // The Socket and SSLEngine overloads pass their extra argument on, so the server's host name
        // is checked too.
        return new X509ExtendedTrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                realManager.checkClientTrusted(chain, authType);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                realManager.checkServerTrusted(chain, authType);
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return realManager.getAcceptedIssuers();
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
                realManager.checkClientTrusted(chain, authType, socket);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) throws CertificateException {
                realManager.checkServerTrusted(chain, authType, socket);
            }

            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
                realManager.checkClientTrusted(chain, authType, engine);
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) throws CertificateException {
                realManager.checkServerTrusted(chain, authType, engine);
            }
        };
    }

    /**
     * Creates a client-side context: the CA trust manager checks the server, and certFile with
     * keyFile supply the certificate this client presents when the server asks for one.
     */
    @Unique
    private SslContext mtls$createSslContext(File caFile, File certFile, File keyFile) throws Exception {
        return SslContextBuilder.forClient()
                .trustManager(mtls$createCaTrustManager(caFile))
                .keyManager(certFile, keyFile)
                .build();
    }
}
