package zalnoren.minecrafttls.mixin;

import zalnoren.minecrafttls.mTLSContext;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ConnectScreen.class)
public class ConnectScreenMixin {

    @Inject(method = "connect", at = @At("HEAD"))
    private void onConnectHead(Minecraft minecraft, ServerAddress address, ServerData data, CallbackInfo ci) {
        // Publishes the entry before the connector thread starts; the thread inherits it, so
        // ConnectionMixin can attach it to the join's Connection.
        mTLSContext.CONNECTING_SERVER.set(data);
    }
    @Inject(method = "connect", at = @At("TAIL"))
    private void onConnectTail(Minecraft minecraft, ServerAddress address, ServerData data, CallbackInfo ci) {
        // Clears the entry on this thread; the connector thread holds its own copy.
        mTLSContext.CONNECTING_SERVER.remove();
    }
}
