// Stand-in of DataFixerUpper's RecordCodecBuilder (not served here): a codec for an object made of
// one or two named fields, written as a JSON object.
package com.mojang.serialization.codecs;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.BiFunction;
import java.util.function.Function;

public record RecordCodecBuilder<O, F>(MapCodec<F> field, Function<O, F> getter) {
    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private void write(O value, JsonObject json) {
        json.add(field.name(), field.codec().encode(getter.apply(value)));
    }

    private F read(JsonElement json) {
        JsonElement value = json.getAsJsonObject().get(field.name());
        // A missing key throws here, while DataFixerUpper reports it as a failed DataResult.
        if (value == null) throw new IllegalArgumentException("No key " + field.name());
        return field.codec().decode(value);
    }

    /**
     * Only one or two fields can be grouped here, while DataFixerUpper's Instance groups up to
     * sixteen.
     */
    public static final class Instance<O> {
        public <A> Group1<O, A> group(RecordCodecBuilder<O, A> a) {
            return new Group1<>(a);
        }

        public <A, B> Group2<O, A, B> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
            return new Group2<>(a, b);
        }
    }

    public record Group1<O, A>(RecordCodecBuilder<O, A> a) {
        public Codec<O> apply(Instance<O> instance, Function<A, O> make) {
            return Codec.of(value -> {
                JsonObject json = new JsonObject();
                a.write(value, json);
                return json;
            }, json -> make.apply(a.read(json)));
        }
    }

    public record Group2<O, A, B>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b) {
        public Codec<O> apply(Instance<O> instance, BiFunction<A, B, O> make) {
            return Codec.of(value -> {
                JsonObject json = new JsonObject();
                a.write(value, json);
                b.write(value, json);
                return json;
            }, json -> make.apply(a.read(json), b.read(json)));
        }
    }
}
