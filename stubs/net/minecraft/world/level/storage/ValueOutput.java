// Stand-in of Minecraft's ValueOutput (Minecraft can't be had here): writes values into a JSON object.
package net.minecraft.world.level.storage;

import com.google.gson.JsonObject;

public class ValueOutput {
    private final JsonObject json;

    public ValueOutput(JsonObject json) {
        this.json = json;
    }

    public void putBoolean(String key, boolean value) {
        json.addProperty(key, value);
    }

    public void putString(String key, String value) {
        json.addProperty(key, value);
    }
}
