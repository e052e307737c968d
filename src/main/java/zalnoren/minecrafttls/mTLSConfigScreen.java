/*
 * Provides a screen for editing one server entry's mTLS settings, reached from the server edit
 * screen's mTLS button. init places a toggle, three path boxes and a save button in one centered
 * 200-pixel column, and extractRenderState draws the title, target address and labels around them.
 * The toggle writes the enabled flag to the entry at once, while the paths are written only by
 * Save & Close. Leaving any other way returns to the parent with the old paths kept.
 */
package zalnoren.minecrafttls;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

public class mTLSConfigScreen extends Screen {
    private final Screen parent;
    private final ServerData serverData;
    private final ImTLSServerData extendedData;

    private EditBox caEdit, certEdit, keyEdit;
    private Button toggleButton;

    public mTLSConfigScreen(Screen parent, ServerData serverData) {
        super(Component.literal("mTLS Configuration"));
        this.parent = parent;
        this.serverData = serverData;
        // The cast relies on ServerDataMixin making ServerData implement ImTLSServerData.
        this.extendedData = (ImTLSServerData) serverData;
    }

    @Override
    protected void init() {
        int fieldWidth = 200;
        // Centers the column: on a 400-pixel-wide screen, startX = 200 - 100 = 100. Rows sit 40
        // pixels apart from y=45: the toggle is at 45, the boxes are at 85, 125 and 165, and the
        // save button is at 205.
        int startX = this.width / 2 - fieldWidth / 2;
        int startY = 45;

    // Enable Toggle Button
        this.toggleButton = Button.builder(Component.literal("mTLS Security: " + (extendedData.mtls$isEnabled() ? "ENABLED" : "DISABLED")), button -> {
            // The label is rebuilt from the flag after flipping it, so it shows the stored state
            // rather than a separately tracked one.
            extendedData.mtls$setEnabled(!extendedData.mtls$isEnabled());
            button.setMessage(Component.literal("mTLS Security: " + (extendedData.mtls$isEnabled() ? "ENABLED" : "DISABLED")));
        }).bounds(startX, startY, fieldWidth, 20).build();
        this.addRenderableWidget(toggleButton);

    // CA Certificate Path
        this.caEdit = new EditBox(this.font, startX, startY + 40, fieldWidth, 20, Component.literal("File Path"));
        this.caEdit.setMaxLength(512);
        this.caEdit.setValue(extendedData.mtls$getCaPath());
        this.addRenderableWidget(caEdit);

    // Client Certificate Path
        this.certEdit = new EditBox(this.font, startX, startY + 80, fieldWidth, 20, Component.literal("File Path"));
        this.certEdit.setMaxLength(512);
        this.certEdit.setValue(extendedData.mtls$getCertPath());
        this.addRenderableWidget(certEdit);

    // Client Private Key Path
        this.keyEdit = new EditBox(this.font, startX, startY + 120, fieldWidth, 20, Component.literal("File Path"));
        this.keyEdit.setMaxLength(512);
        this.keyEdit.setValue(extendedData.mtls$getKeyPath());
        this.addRenderableWidget(keyEdit);

    // Save & Close Button
        this.addRenderableWidget(Button.builder(Component.literal("Save & Close"), button -> {
            extendedData.mtls$setCaPath(caEdit.getValue());
            extendedData.mtls$setCertPath(certEdit.getValue());
            extendedData.mtls$setKeyPath(keyEdit.getValue());
            this.minecraft.gui.setScreen(this.parent);
        }).bounds(startX, startY + 160, fieldWidth, 20).build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor guiGraphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(guiGraphics, mouseX, mouseY, partialTick);
        // Repeats the column x from init, where fieldWidth / 2 is 100; changing the width in init
        // needs the same change here.
        int startX = this.width / 2 - 100;

    // Draw Header Information
        guiGraphics.centeredText(this.font, this.title, this.width / 2, 10, 0xFFFFFFFF);
        guiGraphics.centeredText(this.font, Component.literal("Target: " + serverData.ip), this.width / 2, 22, 0xFF808080);

    // Draw Field Labels above the text boxes
        guiGraphics.text(this.font, Component.literal("Authority (CA) Certificate Path"), startX, 45 + 26, 0xFFA0A0A0);
        guiGraphics.text(this.font, Component.literal("Player Certificate Path"), startX, 45 + 66, 0xFFA0A0A0);
        guiGraphics.text(this.font, Component.literal("Player Key Path"), startX, 45 + 106, 0xFFA0A0A0);
    }
    @Override
    public void onClose() {
        // Goes back without saving the path boxes; a toggle made on this screen stays applied,
        // since it was already written.
        this.minecraft.gui.setScreen(this.parent);
    }
}
