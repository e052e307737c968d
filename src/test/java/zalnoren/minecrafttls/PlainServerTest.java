/*
 * Runs a listener on port 25602 whose certificate folder is first filled with empty files and then
 * emptied. Starting it must fail while the three files exist but cannot be read, and must succeed
 * once they are gone. The tests then expect plain pings to work, mTLS-enabled entries with missing
 * or unreadable files to be refused rather than sent plain, and a plain join to use vanilla
 * encryption until load(true) turns it off.
 */
package zalnoren.minecrafttls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.network.ServerConnectionListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** A JVM of its own, as the server's SSL context is kept once built. */
class PlainServerTest {
    static final ServerConnectionListener SERVER = new ServerConnectionListener("Plain MOTD");

    @BeforeAll
    static void start() throws Exception {
        // The three server files are written empty, so startup finds them but cannot parse them
        // and throws IllegalStateException.
        Files.createDirectories(Path.of("config/mtls_server"));
        for (String file : new String[] {"ca.crt", "server.crt", "server.key"}) {
            Files.writeString(Path.of("config/mtls_server", file), "");
        }
        MutualTlsTest.load(false);
        assertThrows(IllegalStateException.class, () -> SERVER.startTcpServerListener(null, 25602));
        // The empty name resolves to config/mtls_server itself, so once its files are deleted the
        // now-empty folder is removed too; the test below expects the second start to make it
        // again.
        for (String file : new String[] {"ca.crt", "ca.key", "server.crt", "server.key", ""}) {
            Files.deleteIfExists(Path.of("config/mtls_server", file));
        }
        SERVER.startTcpServerListener(null, 25602);
    }

    @Test
    void serverWithoutCertificatesMakesTheFolderAndAnswersPlainPings() throws Exception {
        assertTrue(Files.isDirectory(Path.of("config/mtls_server")));
        // The "none" files never exist; with mTLS off the entry does not need them.
        assertEquals("Plain MOTD", MutualTlsTest.ping(MutualTlsTest.entry(25602, false, "none")));
    }

    @Test
    void enabledEntryWithMissingOrUnreadableFilesIsClosedNotPlain() throws Exception {
        assertEquals("Can't connect to server", MutualTlsTest.ping(MutualTlsTest.entry(25602, true, "none")));
        Files.createDirectories(Path.of("client"));
        // ca.crt was deleted in start, so it and the client pair are written empty; the second
        // ping then covers files that exist but hold no PEM.
        for (String file : new String[] {"config/mtls_server/ca.crt", "client/bad.crt", "client/bad.key"}) {
            Files.writeString(Path.of(file), "");
        }
        assertEquals("Can't connect to server", MutualTlsTest.ping(MutualTlsTest.entry(25602, true, "bad")));
    }

    @Test
    void plainJoinUsesVanillaEncryptionUnlessTheConfigTurnsItOff() throws Exception {
        assertEquals("true true", MutualTlsTest.join(SERVER, MutualTlsTest.entry(25602, false, "none")));
        // Rewrites the TOML with true and reloads the mods, so this join and any later one in this
        // JVM skip vanilla encryption.
        MutualTlsTest.load(true);
        assertEquals("false false", MutualTlsTest.join(SERVER, MutualTlsTest.entry(25602, false, "none")));
    }
}
