/*
 * Checks the per-entry mTLS settings in two ways. First, they must survive a CompoundTag write and
 * read followed by copyFrom, and unset fields must read back as the defaults. Second, the mTLS
 * screen, opened from the edit-server screen's mTLS button, must edit the entry. The test drives
 * screens by finding widgets through their toString and pressing buttons directly. Save & Close
 * must keep the edits; closing instead must return to the edit-server screen without keeping the
 * typed path.
 */
package zalnoren.minecrafttls;

import static org.junit.jupiter.api.Assertions.assertEquals;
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
    /**
     * Default cert and key paths as settings prints them, each after a space.
     */
    private static final String DEFAULTS = " config/mtls/client.crt config/mtls/client.key";
    /**
     * 49 characters, beyond EditBox's default limit of 32, so keeping it whole shows the mTLS
     * screen's path boxes allow longer values.
     */
    private static final String LONG_PATH = "/home/player/.minecraft/config/mtls/authority.crt";

    private static String settings(ServerData data) {
        ImTLSServerData mtls = (ImTLSServerData) data;
        // Example output for an empty tag: "false config/mtls/ca.crt config/mtls/client.crt
        // config/mtls/client.key".
        return mtls.mtls$isEnabled() + " " + mtls.mtls$getCaPath() + " " + mtls.mtls$getCertPath() + " " + mtls.mtls$getKeyPath();
    }

    @Test
    void settingsAreSavedReadBackAndCopied() {
        ServerData entry = new ServerData("home", "localhost");
        ((ImTLSServerData) entry).mtls$setEnabled(true);
        ((ImTLSServerData) entry).mtls$setCaPath("ca.pem");
        ServerData copy = new ServerData("", "");
        // The entry goes through write and read into a new ServerData, and is then copied into
        // copy, so both the tag and copyFrom must carry the mTLS fields.
        copy.copyFrom(ServerData.read(entry.write()));
        assertEquals("true ca.pem" + DEFAULTS, settings(copy));
        assertEquals("false config/mtls/ca.crt" + DEFAULTS, settings(ServerData.read(new CompoundTag())));
    }

    private static AbstractWidget widget(Minecraft minecraft, String text) {
        // AbstractWidget's toString gives "Class WxH 'message'", and an EditBox appends "
        // [value]". Quotes therefore pick button labels and brackets pick box contents; the first
        // match wins and a miss throws.
        return minecraft.gui.screen.renderables.stream().filter(w -> w.toString().contains(text)).findFirst().orElseThrow();
    }

    private static void press(Minecraft minecraft, String label) {
        ((Button) widget(minecraft, "'" + label)).onPress();
    }

    @Test
    void mtlsScreenEditsTheEntry() {
        Minecraft minecraft = new Minecraft("Steve");
        ServerData entry = new ServerData("home", "localhost");
        minecraft.gui.setScreen(new ManageServerScreen(entry, () -> { }));
        AbstractWidget address = widget(minecraft, "[localhost]"), mtlsButton = widget(minecraft, "'mTLS'");
        // The window is 400 wide, so the address box sits at x 100 (400/2 - 100), y 106. Narrowed
        // to 145, it leaves the mTLS button at x 250 on the same row.
        assertEquals("145 " + (address.getX() + 150) + " " + address.getY(), address.getWidth() + " " + mtlsButton.getX() + " " + mtlsButton.getY());

        // "mTLS'" matches the label exactly, while "mTLS Security" matches any label that starts
        // with it.
        press(minecraft, "mTLS'");
        press(minecraft, "mTLS Security");
        assertTrue(((ImTLSServerData) entry).mtls$isEnabled());
        ((EditBox) widget(minecraft, "[config/mtls/ca.crt]")).setValue(LONG_PATH);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        minecraft.gui.screen.extractRenderState(graphics, 0, 0, 0);
        // GuiGraphicsExtractor ends every drawn text with a line break, so a line reading exactly
        // "Target: localhost" must have been drawn.
        assertTrue(graphics.drawn.toString().contains("Target: localhost\n"));
        press(minecraft, "Save & Close");
        // Save & Close must write the full 49-character path back to the entry, alongside the
        // enabled flag.
        assertEquals("true " + LONG_PATH + DEFAULTS, settings(entry));

        press(minecraft, "mTLS'");
        press(minecraft, "mTLS Security");
        ((EditBox) widget(minecraft, "[" + LONG_PATH + "]")).setValue("dropped.pem");
        // After closing, the edit-server screen must be back and the entry must read disabled with
        // the saved path, so dropped.pem is not kept.
        minecraft.gui.screen.onClose();
        assertTrue(minecraft.gui.screen instanceof ManageServerScreen);
        assertEquals("false " + LONG_PATH + DEFAULTS, settings(entry));
    }
}
