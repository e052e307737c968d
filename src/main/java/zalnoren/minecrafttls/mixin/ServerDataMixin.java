/*
 * Gives each ServerData an mTLS flag and three paths, implementing ImTLSServerData on it. The
 * values travel with the entry: write adds them to the saved tag, read restores them, and copyFrom
 * copies them along with the rest of the entry. A new entry starts disabled, with paths under
 * config/mtls.
 */
package zalnoren.minecrafttls.mixin;

import zalnoren.minecrafttls.ImTLSServerData;

import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.nbt.CompoundTag;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ServerData.class)
public class ServerDataMixin implements ImTLSServerData {

    @Unique
    private boolean minecraftTLS$mtlsEnabled = false;

    @Unique
    private String minecraftTLS$mtlsCaPath = "config/mtls/ca.crt";

    @Unique
    private String minecraftTLS$mtlsCertPath = "config/mtls/client.crt";

    @Unique
    private String minecraftTLS$mtlsKeyPath = "config/mtls/client.key";

    /**
     * Runs after the static read has built the entry. A missing mtls_enabled reads as false, and
     * each missing path key leaves that field's default; a tag with only mtls_enabled set to true
     * keeps config/mtls/ca.crt and the other default paths.
     */
    @Inject(method = "read", at = @At("RETURN"))
    private static void onReadNbt(CompoundTag tag, CallbackInfoReturnable<ServerData> cir) {
        ServerData serverData = cir.getReturnValue();
        if (serverData != null) {
            ImTLSServerData extendedData = (ImTLSServerData) serverData;

            extendedData.mtls$setEnabled(tag.getBoolean("mtls_enabled").orElse(false));

            tag.getString("mtls_ca_path").ifPresent(extendedData::mtls$setCaPath);
            tag.getString("mtls_cert_path").ifPresent(extendedData::mtls$setCertPath);
            tag.getString("mtls_key_path").ifPresent(extendedData::mtls$setKeyPath);
        }
    }

    @Override
    public boolean mtls$isEnabled() {
        return minecraftTLS$mtlsEnabled;
    }

    @Override
    public void mtls$setEnabled(boolean enabled) {
        this.minecraftTLS$mtlsEnabled = enabled;
    }

    @Override
    public String mtls$getCaPath() {
        return minecraftTLS$mtlsCaPath;
    }

    @Override
    public void mtls$setCaPath(String path) {
        this.minecraftTLS$mtlsCaPath = path;
    }

    @Override
    public String mtls$getCertPath() {
        return minecraftTLS$mtlsCertPath;
    }

    @Override
    public void mtls$setCertPath(String path) {
        this.minecraftTLS$mtlsCertPath = path;
    }

    @Override
    public String mtls$getKeyPath() {
        return minecraftTLS$mtlsKeyPath;
    }

    @Override
    public void mtls$setKeyPath(String path) {
        this.minecraftTLS$mtlsKeyPath = path;
    }

    @Inject(method = "write", at = @At("RETURN"))
    private void onWriteNbt(CallbackInfoReturnable<CompoundTag> cir) {
        CompoundTag tag = cir.getReturnValue();
        if (tag != null) {
            tag.putBoolean("mtls_enabled", minecraftTLS$mtlsEnabled);
            tag.putString("mtls_ca_path", minecraftTLS$mtlsCaPath);
            tag.putString("mtls_cert_path", minecraftTLS$mtlsCertPath);
            tag.putString("mtls_key_path", minecraftTLS$mtlsKeyPath);
        }
    }

    @Inject(method = "copyFrom", at = @At("HEAD"))
    private void onCopyFrom(ServerData other, CallbackInfo ci) {
        ImTLSServerData extendedOther = (ImTLSServerData) other;
        this.minecraftTLS$mtlsEnabled = extendedOther.mtls$isEnabled();
        this.minecraftTLS$mtlsCaPath = extendedOther.mtls$getCaPath();
        this.minecraftTLS$mtlsCertPath = extendedOther.mtls$getCertPath();
        this.minecraftTLS$mtlsKeyPath = extendedOther.mtls$getKeyPath();
    }
}
