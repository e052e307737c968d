/*
 * Sets mTLSContext for the length of pingServer, so a Connection constructed during the ping, on
 * this thread or on one started from it, picks up the entry being pinged.
 */
package zalnoren.minecrafttls.mixin;

import zalnoren.minecrafttls.mTLSContext;

import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.server.network.EventLoopGroupHolder;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerStatusPinger.class)
public class ServerStatusPingerMixin {

    @Inject(
            method = "pingServer",
            at = @At("HEAD")
    )
    private void onPingServerHead(ServerData data, Runnable onPersistentDataChange, Runnable onPongResponse, EventLoopGroupHolder eventLoopGroupHolder, CallbackInfo ci) {
        // Set at HEAD so the value is in place for the whole method body.
        mTLSContext.CONNECTING_SERVER.set(data);
    }
    @Inject(
            method = "pingServer",
            at = @At("RETURN")
    )
    private void onPingServerReturn(ServerData data, Runnable onPersistentDataChange, Runnable onPongResponse, EventLoopGroupHolder eventLoopGroupHolder, CallbackInfo ci) {
        // Runs on normal return; it clears whatever the connection left, so a later connection on
        // this thread does not take this entry.
        mTLSContext.CONNECTING_SERVER.remove();
    }
}
