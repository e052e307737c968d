// Stand-in for NeoForge's ModContainer: registerConfig loads config/<modid>-<type>.toml with NightConfig,
// writing the missing values with their defaults and comments.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) {
        this.modId = modId;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        Path path = Path.of("config", modId + "-" + type.name().toLowerCase() + ".toml");
        try {
            Files.createDirectories(path.getParent());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        try (CommentedFileConfig file = CommentedFileConfig.of(path)) {
            file.load();
            for (ModConfigSpec.BooleanValue value : spec.values) {
                if (!(file.get(value.path) instanceof Boolean)) {
                    file.set(value.path, value.defaultValue);
                    file.setComment(value.path, value.comment);
                }
                value.value = file.get(value.path);
            }
            file.save();
        }
    }
}
