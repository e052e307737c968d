/*
 * Runs an mTLS server listener on port 25601 and checks both directions of the handshake. start
 * builds one CA that signs the server certificate (CN=localhost) and a client certificate "me",
 * plus a second CA that signs a client certificate "other player". It writes these as PEM files,
 * loads the mod with vanilla encryption allowed, and then starts the listener. entry, ping and
 * join are shared with PlainServerTest. The tests expect a matching entry to ping and join without
 * vanilla encryption, and every mismatch to be refused.
 */
package zalnoren.minecrafttls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.netty.pkitesting.CertificateBuilder;
import io.netty.pkitesting.X509Bundle;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.network.Connection;
import net.minecraft.server.network.EventLoopGroupHolder;
import net.minecraft.server.network.ServerConnectionListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Loader;

class MutualTlsTest {
    static final ServerConnectionListener SERVER = new ServerConnectionListener("Secure MOTD");

    /**
     * name carries no extension, as in "client/me", so its parent folder is made and ".crt" and
     * ".key" are appended for the two PEM files.
     */
    static void write(String name, X509Bundle bundle) throws Exception {
        Files.createDirectories(Path.of(name).getParent());
        Files.writeString(Path.of(name + ".crt"), bundle.getCertificatePEM());
        Files.writeString(Path.of(name + ".key"), bundle.getPrivateKeyPEM());
    }

    /**
     * Overwrites the whole TOML with this one setting before calling Loader.loadMods, so the
     * setting is in the file when the mod's config is read.
     */
    static void load(boolean alwaysDisableVanillaEncryption) throws Exception {
        Files.writeString(Path.of("config/minecrafttls-common.toml"), "alwaysDisableVanillaEncryption = " + alwaysDisableVanillaEncryption);
        Loader.loadMods();
    }

    @BeforeAll
    static void start() throws Exception {
        // ca signs the server and "me" certificates; otherCa signs only "other player", so that
        // client's chain does not lead to the CA the server is given.
        X509Bundle ca = new CertificateBuilder().subject("CN=ca").setIsCertificateAuthority(true).buildSelfSigned();
        write("config/mtls_server/ca", ca);
        write("config/mtls_server/server", new CertificateBuilder().subject("CN=localhost").buildIssuedBy(ca));
        write("client/me", new CertificateBuilder().subject("CN=me").buildIssuedBy(ca));
        X509Bundle otherCa = new CertificateBuilder().subject("CN=other").setIsCertificateAuthority(true).buildSelfSigned();
        write("client/other", new CertificateBuilder().subject("CN=other player").buildIssuedBy(otherCa));
        // The files and config must exist before the listener starts, since PlainServerTest shows
        // that starting the listener reads config/mtls_server.
        load(false);
        SERVER.startTcpServerListener(null, 25601);
    }

    /**
     * Builds an entry "localhost:<port>" and sets its mTLS fields through ImTLSServerData. The CA
     * is always the server's ca.crt, and client picks client/<client>.crt and .key; for example,
     * "none" points at files that never exist.
     */
    static ServerData entry(int port, boolean enabled, String client) {
        ServerData data = new ServerData("test", "localhost:" + port);
        ImTLSServerData mtls = (ImTLSServerData) data;
        mtls.mtls$setEnabled(enabled);
        mtls.mtls$setCaPath("config/mtls_server/ca.crt");
        mtls.mtls$setCertPath("client/" + client + ".crt");
        mtls.mtls$setKeyPath("client/" + client + ".key");
        return data;
    }

    static String ping(ServerData data) throws Exception {
        CompletableFuture<String> motd = new CompletableFuture<>();
        // Both callbacks read whatever motd the entry holds: the server's MOTD on a reply, or
        // "Can't connect to server" when the channel closes without one.
        Runnable done = () -> motd.complete(data.motd.getString());
        new ServerStatusPinger().pingServer(data, done, done, EventLoopGroupHolder.REMOTE);
        // If no callback fires within 10 seconds, get throws TimeoutException and the test fails.
        return motd.get(10, TimeUnit.SECONDS);
    }

    static String join(ServerConnectionListener server, ServerData data) throws Exception {
        Connection client = ConnectScreen.startConnecting(new Minecraft("Steve"), data).joined.get(10, TimeUnit.SECONDS);
        // Answers "client server" vanilla-encryption flags, e.g. "true true". The server side is
        // taken as the last Connection in its list, since closed ones are removed and this join is
        // the newest.
        return client.isEncrypted() + " " + server.connections.get(server.connections.size() - 1).isEncrypted();
    }

    @Test
    void enabledEntryPingsAndJoinsOverTlsWithoutVanillaEncryption() throws Exception {
        assertEquals("Secure MOTD", ping(entry(25601, true, "me")));
        // Both sides must be "false": TLS replaces vanilla encryption even though load(false)
        // leaves it allowed for plain joins.
        assertEquals("false false", join(SERVER, entry(25601, true, "me")));
    }

    @Test
    void connectionsWithoutMatchingCertificatesAreRefused() throws Exception {
        assertEquals("Can't connect to server", ping(entry(25601, false, "me")));
        assertEquals("Can't connect to server", ping(entry(25601, true, "other")));
        ServerData byAddress = entry(25601, true, "me");
        byAddress.ip = "127.0.0.1:25601";
        assertEquals("Can't connect to server", ping(byAddress));
    }
}
