/*
 * Checks that constructing the mod reads its common config file into Config.
 */
package zalnoren.minecrafttls;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class MinecraftTLSTest {
    @Test
    void loadingTheModReadsItsCommonConfig() throws Exception {
        // load writes config/minecrafttls-common.toml without making the folder, so the folder
        // must exist first or the write throws.
        Files.createDirectories(Path.of("config"));
        MutualTlsTest.load(true);
        assertTrue(Config.ALWAYS_DISABLE_VANILLA_ENCRYPTION.get());
    }
}
