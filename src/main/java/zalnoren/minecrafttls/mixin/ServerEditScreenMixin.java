/*
 * Adds an mTLS button to the server edit screen that opens mTLSConfigScreen for the entry being
 * edited, with this screen as its parent.
 */
package zalnoren.minecrafttls.mixin;

import zalnoren.minecrafttls.mTLSConfigScreen;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ManageServerScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ManageServerScreen.class)
public abstract class ServerEditScreenMixin extends Screen {
    @Shadow @Final private ServerData serverData;
    @Shadow private EditBox ipEdit;

    protected ServerEditScreenMixin(Component title) { super(title); }

    @Inject(method = "init", at = @At("TAIL"))
    private void addMtlsButton(CallbackInfo ci) {
        // The address box shrinks to 145 pixels, and the 50-pixel button starts 150 pixels in,
        // leaving a 5-pixel gap: with the box at x=100 the button spans 250 to 300.
        this.ipEdit.setWidth(145);
        int btnX = this.ipEdit.getX() + 150;
        int btnY = this.ipEdit.getY();

        this.addRenderableWidget(Button.builder(Component.literal("mTLS"), button -> {
            // Passing this as the parent makes Save & Close and Escape return here.
            this.minecraft.gui.setScreen(new mTLSConfigScreen(this, serverData));
        }).bounds(btnX, btnY, 50, 20).build());
    }
}
