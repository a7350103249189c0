// Part of the stand-in of the host (the game and its loader can't be had here): loads the mods the
// way the loader does. Each mod is found by its META-INF/neoforge.mods.toml on the class path, its
// @Mod and @EventBusSubscriber classes by scanning the classes beside that file.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    /**
     * The file is matched line by line for modId keys instead of being parsed as TOML, so a modId
     * that is not a double-quoted string at the start of its own line is not found.
     */
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private static final List<ModContainer> MODS = new ArrayList<>();

    /**
     * Loads the mods once for this process (the game loads them once, at its start) and returns them.
     */
    public static synchronized List<ModContainer> load() throws Exception {
        if (!MODS.isEmpty()) return MODS;
        ClassLoader loader = ModLoader.class.getClassLoader();
        for (URL toml : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            URI uri = toml.toURI();
            if (uri.getScheme().equals("jar")) FileSystems.newFileSystem(uri, Map.of());
            Path root = Path.of(uri).getParent().getParent();
            List<Class<?>> classes = scan(root, loader);
            try (InputStream in = toml.openStream()) {
                Matcher ids = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                while (ids.find()) MODS.add(construct(ids.group(1), classes));
            }
        }
        for (ModContainer mod : MODS) {
            IEventBus bus = mod.getEventBus();
            // The game posts a RegisterEvent for every registry and posts each event to all mods
            // before the next event; here only two registries are posted, and each mod gets its
            // whole sequence before the next mod.
            bus.post(new RegisterEvent(NeoForgeRegistries.ATTACHMENT_TYPES));
            bus.post(new RegisterEvent(Registries.MENU));
            bus.post(new RegisterPayloadHandlersEvent());
            bus.post(new RegisterMenuScreensEvent());
            bus.post(new FMLClientSetupEvent());
        }
        return MODS;
    }

    private static List<Class<?>> scan(Path root, ClassLoader loader) throws IOException, ClassNotFoundException {
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(file -> root.relativize(file).toString())
                    .filter(name -> name.endsWith(".class"))
                    .map(name -> name.substring(0, name.length() - 6).replace('/', '.').replace('\\', '.'))
                    .sorted().toList();
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) classes.add(Class.forName(name, false, loader));
        return classes;
    }

    /**
     * Constructs the mod's client and common @Mod classes, then registers its subscribers: on the
     * mod's own bus those whose events are mod bus events, on the game bus the others.
     */
    private static ModContainer construct(String modId, List<Class<?>> classes) throws Exception {
        ModContainer container = new ModContainer(modId);
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod == null || !mod.value().equals(modId) || !Arrays.asList(mod.dist()).contains(Dist.CLIENT)) continue;
            Constructor<?> constructor = type.getConstructors()[0];
            Object[] args = Arrays.stream(constructor.getParameterTypes())
                    .map(param -> param == IEventBus.class ? container.getEventBus() : param == Dist.class ? Dist.CLIENT : container)
                    .toArray();
            constructor.newInstance(args);
        }
        for (Class<?> type : classes) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber == null || !subscriber.modid().equals(modId) || !Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) continue;
            boolean modBus = Arrays.stream(type.getDeclaredMethods())
                    .filter(method -> method.isAnnotationPresent(SubscribeEvent.class))
                    .map(Method::getParameterTypes)
                    .anyMatch(params -> IModBusEvent.class.isAssignableFrom(params[0]));
            (modBus ? container.getEventBus() : NeoForge.EVENT_BUS).register(type);
        }
        return container;
    }
}
