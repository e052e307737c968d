package zalnoren.minecrafttls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.network.ServerConnectionListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server holds no certificates: it runs in a JVM of its own, as its SSL context is built once. */
class PlainServerTest {
    static final ServerConnectionListener SERVER = new ServerConnectionListener("Plain MOTD");

    @BeforeAll
    static void start() throws Exception {
        for (String file : new String[] {"ca.crt", "ca.key", "server.crt", "server.key", ""}) {
            Files.deleteIfExists(Path.of("config/mtls_server", file));
        }
        Files.createDirectories(Path.of("config"));
        MutualTlsTest.load(false);
        SERVER.startTcpServerListener(null, 25602);
    }

    @Test
    void serverWithoutCertificatesMakesTheFolderAndAnswersPlainPings() throws Exception {
        assertTrue(Files.isDirectory(Path.of("config/mtls_server")));
        assertEquals("Plain MOTD", MutualTlsTest.ping(MutualTlsTest.entry(25602, false, "none")));
    }

    @Test
    void plainJoinUsesVanillaEncryptionUnlessTheConfigTurnsItOff() throws Exception {
        assertEquals("true true", MutualTlsTest.join(SERVER, MutualTlsTest.entry(25602, false, "none")));
        MutualTlsTest.load(true);
        assertEquals("false false", MutualTlsTest.join(SERVER, MutualTlsTest.entry(25602, false, "none")));
    }
}
