// The stand-in host's start, in place of the game's: loads the mods, then runs `server [port] [motd]` or
// `client [player]` in the game directory, reading typed commands.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.ManageServerScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.ServerStatusPinger;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.network.EventLoopGroupHolder;
import net.minecraft.server.network.ServerConnectionListener;

public class Main {
    public static void main(String[] args) throws Exception {
        Loader.loadMods();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        if (args.length > 0 && args[0].equals("server")) {
            int port = args.length > 1 ? Integer.parseInt(args[1]) : 25565;
            new ServerConnectionListener(args.length > 2 ? args[2] : "A Minecraft Server").startTcpServerListener(null, port);
            System.out.println("Listening on port " + port);
            for (String line = in.readLine(); line != null && !line.equals("stop"); line = in.readLine()) {
            }
            System.exit(0);
        }
        Minecraft minecraft = new Minecraft(args.length > 1 ? args[1] : "Player");
        List<ServerData> servers = new ArrayList<>();
        if (new File("servers.dat").exists()) {
            try (ObjectInputStream file = new ObjectInputStream(new FileInputStream("servers.dat"))) {
                for (Object tag : (List<?>) file.readObject()) servers.add(ServerData.read((CompoundTag) tag));
            }
        }
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String command = line.trim();
            String[] words = command.split(" ", 3);
            Screen screen = minecraft.gui.screen;
            try {
                switch (words[0]) {
                    case "servers" -> {
                        for (int i = 0; i < servers.size(); i++) System.out.println(i + ": " + servers.get(i).write());
                    }
                    case "add" -> {
                        servers.add(new ServerData(words[1], words[2]));
                        save(servers);
                    }
                    case "edit" -> {
                        ServerData entry = servers.get(Integer.parseInt(words[1]));
                        ServerData copy = new ServerData("", "");
                        copy.copyFrom(entry);
                        minecraft.gui.setScreen(new ManageServerScreen(copy, () -> {
                            entry.copyFrom(copy);
                            save(servers);
                            minecraft.gui.setScreen(null);
                        }));
                    }
                    case "press" -> widgets(screen, Button.class)
                            .filter(button -> button.getMessage().getString().startsWith(command.substring(6)))
                            .findFirst().orElseThrow().onPress();
                    case "type" -> widgets(screen, EditBox.class).skip(Integer.parseInt(words[1]))
                            .findFirst().orElseThrow().setValue(words.length > 2 ? words[2] : "");
                    case "escape" -> screen.onClose();
                    case "show" -> {
                        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
                        screen.extractRenderState(graphics, 0, 0, 0);
                        System.out.print(graphics.drawn);
                    }
                    case "ping" -> {
                        ServerData entry = servers.get(Integer.parseInt(words[1]));
                        Runnable result = () -> System.out.println("Ping " + entry.ip + ": " + entry.motd.getString());
                        new ServerStatusPinger().pingServer(entry, result, result, EventLoopGroupHolder.REMOTE);
                    }
                    case "join" -> {
                        ServerData entry = servers.get(Integer.parseInt(words[1]));
                        ConnectScreen.startConnecting(minecraft, entry).joined.whenComplete((connection, e) -> System.out.println(
                                e == null ? "Joined " + entry.ip + " as " + minecraft.user : "Join failed: " + e.getMessage()));
                    }
                    case "quit" -> System.exit(0);
                    default -> System.out.println("Unknown command: " + command);
                }
            } catch (Exception e) {
                System.out.println("Failed: " + e);
            }
        }
    }

    private static <T> Stream<T> widgets(Screen screen, Class<T> type) {
        return screen.renderables.stream().filter(type::isInstance).map(type::cast);
    }

    private static void save(List<ServerData> servers) {
        try (ObjectOutputStream file = new ObjectOutputStream(new FileOutputStream("servers.dat"))) {
            file.writeObject(new ArrayList<>(servers.stream().map(ServerData::write).toList()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
