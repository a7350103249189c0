// Stand-in of Minecraft's ValueInput (Minecraft can't be had here): reads values from a JSON object.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Optional;

public class ValueInput {
    private final JsonObject json;

    public ValueInput(JsonObject json) {
        this.json = json;
    }

    public Optional<String> getString(String key) {
        return Optional.ofNullable(json.get(key)).map(JsonElement::getAsString);
    }

    public String getStringOr(String key, String defaultValue) {
        return getString(key).orElse(defaultValue);
    }

    public boolean getBooleanOr(String key, boolean defaultValue) {
        JsonElement value = json.get(key);
        return value == null ? defaultValue : value.getAsBoolean();
    }
}
