// Stand-in for NeoForge's ModContainer: loads and fills in config/<modid>-<type>.toml with NightConfig.
package net.neoforged.fml;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import java.nio.file.Path;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final String modId;

    public ModContainer(String modId) {
        this.modId = modId;
    }

    /**
     * This stub reads the file at once, whereas NeoForge only registers the config here and loads
     * it later during mod loading.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {
        Path path = Path.of("config", modId + "-" + type.name().toLowerCase() + ".toml");
        path.getParent().toFile().mkdirs();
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
