// Stand-in for Minecraft's edit-server screen: an address box and a Done button.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.*;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.chat.Component;

public class ManageServerScreen extends Screen {
    private final ServerData serverData;
    private final Runnable onDone;
    private EditBox ipEdit;

    public ManageServerScreen(ServerData serverData, Runnable onDone) {
        super(Component.literal("Edit Server Info"));
        this.serverData = serverData;
        this.onDone = onDone;
    }

    @Override
    protected void init() {
        ipEdit = new EditBox(font, width / 2 - 100, 106, 200, 20, Component.literal("Server Address"));
        ipEdit.setMaxLength(128);
        ipEdit.setValue(serverData.ip);
        addRenderableWidget(ipEdit);
        // Only the address box and Done exist here; Minecraft's screen also has a name box, a
        // resource-pack button and Cancel.
        addRenderableWidget(Button.builder(Component.literal("Done"), button -> {
            serverData.ip = ipEdit.getValue();
            onDone.run();
        }).bounds(width / 2 - 100, height / 4 + 120, 200, 20).build());
    }
}
