// Stand-in for Minecraft's CompoundTag: named booleans and strings, serializable for servers.dat.
package net.minecraft.nbt;

import java.io.Serializable;
import java.util.*;

public class CompoundTag implements Serializable {
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public void putBoolean(String key, boolean value) {
        tags.put(key, value);
    }

    public void putString(String key, String value) {
        tags.put(key, value);
    }

    public Optional<Boolean> getBoolean(String key) {
        // Booleans are kept as Boolean objects here; Minecraft stores them as byte tags.
        return tags.get(key) instanceof Boolean value ? Optional.of(value) : Optional.empty();
    }

    public Optional<String> getString(String key) {
        return tags.get(key) instanceof String value ? Optional.of(value) : Optional.empty();
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
