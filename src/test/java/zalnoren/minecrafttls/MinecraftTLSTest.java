package zalnoren.minecrafttls;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

import standin.Loader;

class MinecraftTLSTest {
    @Test
    void loadingTheModReadsItsCommonConfig() throws Exception {
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config/minecrafttls-common.toml"), "alwaysDisableVanillaEncryption = true\n");
        Loader.loadMods();
        assertTrue(Config.ALWAYS_DISABLE_VANILLA_ENCRYPTION.get());
    }
}
