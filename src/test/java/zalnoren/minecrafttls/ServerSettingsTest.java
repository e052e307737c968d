package zalnoren.minecrafttls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ManageServerScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.Test;

class ServerSettingsTest {
    private static final String LONG_PATH = "/home/player/.minecraft/config/mtls/authority.crt";

    private static String settings(ServerData data) {
        ImTLSServerData mtls = (ImTLSServerData) data;
        return mtls.mtls$isEnabled() + " " + mtls.mtls$getCaPath() + " " + mtls.mtls$getCertPath() + " " + mtls.mtls$getKeyPath();
    }

    @Test
    void settingsAreSavedReadBackAndCopied() {
        ServerData entry = new ServerData("home", "localhost");
        ImTLSServerData mtls = (ImTLSServerData) entry;
        mtls.mtls$setEnabled(true);
        mtls.mtls$setCaPath("ca.pem");
        mtls.mtls$setCertPath("me.pem");
        mtls.mtls$setKeyPath("me.key");
        ServerData copy = new ServerData("", "");
        copy.copyFrom(ServerData.read(entry.write()));
        assertEquals("true ca.pem me.pem me.key", settings(copy));
        assertEquals("false config/mtls/ca.crt config/mtls/client.crt config/mtls/client.key", settings(ServerData.read(new CompoundTag())));
    }

    private static <T extends AbstractWidget> T widget(Minecraft minecraft, Class<T> type, String text) {
        return minecraft.gui.screen.renderables.stream().filter(w -> type.isInstance(w) && w.toString().contains(text)).map(type::cast).findFirst().orElseThrow();
    }

    @Test
    void mtlsScreenEditsTheEntry() {
        Minecraft minecraft = new Minecraft("Steve");
        ServerData entry = new ServerData("home", "localhost");
        ManageServerScreen editScreen = new ManageServerScreen(entry, () -> { });
        minecraft.gui.setScreen(editScreen);
        EditBox address = widget(minecraft, EditBox.class, "localhost");
        Button mtlsButton = widget(minecraft, Button.class, "'mTLS'");
        assertEquals(145, address.getWidth());
        assertEquals(address.getX() + 150, mtlsButton.getX());
        assertEquals(address.getY(), mtlsButton.getY());

        mtlsButton.onPress();
        widget(minecraft, Button.class, "mTLS Security").onPress();
        assertTrue(((ImTLSServerData) entry).mtls$isEnabled());
        widget(minecraft, EditBox.class, "ca.crt").setValue(LONG_PATH);
        widget(minecraft, EditBox.class, "client.crt").setValue("me.pem");
        widget(minecraft, EditBox.class, "client.key").setValue("me.key");
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        minecraft.gui.screen.extractRenderState(graphics, 0, 0, 0);
        assertTrue(graphics.drawn.toString().contains("Target: localhost\n"));
        widget(minecraft, Button.class, "Save & Close").onPress();
        assertEquals("true " + LONG_PATH + " me.pem me.key", settings(entry));

        widget(minecraft, Button.class, "'mTLS'").onPress();
        widget(minecraft, Button.class, "mTLS Security").onPress();
        widget(minecraft, EditBox.class, LONG_PATH).setValue("dropped.pem");
        minecraft.gui.screen.onClose();
        assertInstanceOf(ManageServerScreen.class, minecraft.gui.screen);
        assertEquals("false " + LONG_PATH + " me.pem me.key", settings(entry));
    }
}
