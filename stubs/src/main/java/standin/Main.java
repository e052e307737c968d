// The stand-in host's start: `server [port] [motd]` or `client [player]`, with typed commands.
package standin;

import java.io.*;
import java.util.*;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.*;
import net.minecraft.client.gui.screens.*;
import net.minecraft.client.multiplayer.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.network.*;

public class Main {
    private static final File SERVERS = new File("servers.dat");

    public static void main(String[] args) throws Exception {
        Loader.loadMods();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        if (args.length > 0 && args[0].equals("server")) {
            int port = args.length > 1 ? Integer.parseInt(args[1]) : 25565;
            new ServerConnectionListener(args.length > 2 ? args[2] : "A Minecraft Server").startTcpServerListener(null, port);
            System.out.println("Listening on port " + port);
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (line.trim().equals("stop")) System.exit(0);
            }
            return;
        }
        Minecraft minecraft = new Minecraft(args.length > 1 ? args[1] : "Player");
        List<ServerData> servers = new ArrayList<>();
        if (SERVERS.exists()) {
            // The server list is read here as a Java-serialized list of CompoundTag objects,
            // whereas Minecraft stores servers.dat as an NBT file.
            try (ObjectInputStream file = new ObjectInputStream(new FileInputStream(SERVERS))) {
                for (Object tag : (List<?>) file.readObject()) servers.add(ServerData.read((CompoundTag) tag));
            }
        }
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split(" ", 3);
            String rest = line.trim().substring(words[0].length()).trim();
            Screen screen = minecraft.gui.screen;
            try {
                ServerData entry = words[0].matches("edit|ping|join") ? servers.get(Integer.parseInt(rest)) : null;
                switch (words[0]) {
                    case "servers" -> servers.forEach(server -> System.out.println(servers.indexOf(server) + ": " + server.write()));
                    case "add" -> {
                        servers.add(new ServerData(words[1], words[2]));
                        save(servers);
                    }
                    case "edit" -> {
                        ServerData copy = new ServerData("", "");
                        copy.copyFrom(entry);
                        minecraft.gui.setScreen(new ManageServerScreen(copy, () -> {
                            entry.copyFrom(copy);
                            save(servers);
                            minecraft.gui.setScreen(null);
                        }));
                    }
                    case "press" -> ((Button) screen.renderables.stream().filter(w -> w instanceof Button && w.toString().contains("'" + rest))
                            .findFirst().orElseThrow()).onPress();
                    case "type" -> ((EditBox) screen.renderables.stream().filter(w -> w instanceof EditBox)
                            .skip(Integer.parseInt(words[1])).findFirst().orElseThrow()).setValue(words.length > 2 ? words[2] : "");
                    case "escape" -> screen.onClose();
                    case "show" -> {
                        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
                        screen.extractRenderState(graphics, 0, 0, 0);
                        System.out.print(graphics.drawn);
                    }
                    case "ping" -> {
                        Runnable result = () -> System.out.println("Ping " + entry.ip + ": " + entry.motd.getString());
                        new ServerStatusPinger().pingServer(entry, result, result, EventLoopGroupHolder.REMOTE);
                    }
                    case "join" -> ConnectScreen.startConnecting(minecraft, entry).joined.whenComplete((connection, e) -> System.out.println(
                            e == null ? "Joined " + entry.ip + " as " + minecraft.user : "Join failed: " + e.getMessage()));
                    case "quit" -> System.exit(0);
                }
            } catch (Exception e) {
                System.out.println("Failed: " + e);
            }
        }
    }

    private static void save(List<ServerData> servers) {
        try (ObjectOutputStream file = new ObjectOutputStream(new FileOutputStream(SERVERS))) {
            file.writeObject(new ArrayList<>(servers.stream().map(ServerData::write).toList()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
