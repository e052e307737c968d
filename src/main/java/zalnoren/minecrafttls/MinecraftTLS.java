/*
 * Declares the mod for NeoForge under the minecrafttls id, with a logger of that name, and
 * registers Config.SPEC as its common config when the mod is constructed.
 */
package zalnoren.minecrafttls;

import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Mod(MinecraftTLS.MODID)
public class MinecraftTLS {
    public static final String MODID = "minecrafttls";
    public static final Logger LOGGER = LoggerFactory.getLogger(MODID);

    public MinecraftTLS(ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
    }
}
