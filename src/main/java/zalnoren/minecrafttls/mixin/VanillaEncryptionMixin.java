/*
 * Cancels the game's own packet encryption on a Connection when TLS already covers it: either an
 * SslHandler is in the channel's pipeline or the config flag forces it off.
 */
package zalnoren.minecrafttls.mixin;

import zalnoren.minecrafttls.Config;

import io.netty.channel.Channel;
import io.netty.handler.ssl.SslHandler;

import javax.crypto.Cipher;

import net.minecraft.network.Connection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Connection.class)
public class VanillaEncryptionMixin {
    @Shadow private Channel channel;
    @Inject(method = "setEncryptionKey", at = @At("HEAD"), cancellable = true)
    private void skipVanillaEncryption(Cipher decryptCipher, Cipher encryptCipher, CallbackInfo ci) {
        // Cancelling at HEAD skips the whole setEncryptionKey body, so the ciphers passed in are
        // not installed by it.
        if (this.minecraftTLS$shouldDisableVanillaEncryption()) {
            ci.cancel();
        }
    }

    @Unique
    private boolean minecraftTLS$shouldDisableVanillaEncryption() {
        // A null channel counts as having no handler, which leaves the decision to the config
        // flag.
        boolean hasSslHandler = this.channel != null &&
                this.channel.pipeline().get(SslHandler.class) != null;
        boolean forceDisable = Config.ALWAYS_DISABLE_VANILLA_ENCRYPTION.get();
        return hasSslHandler || forceDisable;
    }
}
