// Loads the mod as FML would: mods.toml, the @Mod class and @EventBusSubscriber classes, registers, setup events.
package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import net.minecraft.locale.Language;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Mod ids come from a line regex over each mods.toml instead of a TOML parser, and annotated
 * classes are found by searching class-file bytes for the annotation descriptors. Each mod is then
 * constructed and its subscribers registered, before the registers are bound and the setup events
 * are posted one after another on the mod bus.
 */
final class Loader {
    private static final Logger LOGGER = LoggerFactory.getLogger("Loader");
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /** The libraries whose stand-ins ship with the host. */
    private static final List<String> PROVIDED = List.of("minecraft", "neoforge", "geckolib", "terrablender");
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    private final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();

    /** Reads the mods.toml files, constructs each mod, then runs registration and common setup. */
    void load(ClientHost client) {
        List<String> modIds = new ArrayList<>();
        for (Path root : ClassPathFiles.rootsWith(MODS_TOML)) modIds.addAll(declaredMods(root.resolve(MODS_TOML)));
        if (modIds.isEmpty()) throw new IllegalStateException("No " + MODS_TOML + " on the class path");
        List<String> loaded = new ArrayList<>(modIds);
        loaded.addAll(PROVIDED);
        ModList.setup(loaded);

        List<Class<?>> classes = scanClasses();
        for (String modId : modIds) {
            String lang = "assets/" + modId + "/lang/en_us.json";
            for (Path root : ClassPathFiles.rootsWith(lang)) Language.addAll(readLang(root.resolve(lang)));
            ModContainer container = new ModContainer(modId);
            Class<?> modClass = classes.stream()
                    .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                    .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod class for " + modId));
            construct(modClass, container);
            for (Class<?> c : classes) {
                // The subscriber's dist value is never read, so every subscriber of the mod is
                // registered whatever side it names, whereas FML registers only those for the
                // running side.
                EventBusSubscriber sub = c.getAnnotation(EventBusSubscriber.class);
                if (sub == null || !sub.modid().equals(modId)) continue;
                (sub.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(c);
            }
            for (ModConfig config : container.getConfigs()) {
                if (config.loadFrom(Path.of("config"))) LOGGER.info("Loaded config/{}", config.getFileName());
            }
            LOGGER.info("Constructed mod {} ({})", modId, modClass.getName());
        }

        DeferredRegister.bindAll();
        EntityAttributeCreationEvent attributes = modBus.post(new EntityAttributeCreationEvent());
        attributes.getAttributes().forEach(DefaultAttributes::put);
        modBus.post(new RegisterPayloadHandlersEvent());
        FMLCommonSetupEvent setup = modBus.post(new FMLCommonSetupEvent());
        setup.runEnqueuedWork();
        client.register(modBus);
    }

    /** The modId of each [[mods]] section of a mods.toml. */
    private static List<String> declaredMods(Path toml) {
        List<String> ids = new ArrayList<>();
        String section = "";
        try {
            for (String line : Files.readAllLines(toml, StandardCharsets.UTF_8)) {
                String t = line.trim();
                if (t.startsWith("[")) section = t;
                Matcher m = MOD_ID.matcher(t);
                if (m.find() && section.equals("[[mods]]")) ids.add(m.group(1));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ids;
    }

    private static Map<String, String> readLang(Path file) {
        try {
            return new Gson().fromJson(Files.readString(file, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() { }.getType());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void construct(Class<?> modClass, ModContainer container) {
        try {
            // Only a public (IEventBus, ModContainer) constructor is accepted, unlike FML, which
            // also takes mod constructors with other combinations of those parameters or with
            // none.
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod class " + modClass.getName() + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod class " + modClass.getName() + " lacks (IEventBus, ModContainer)", e);
        }
    }

    /** Classes of the class path's directories annotated @Mod or @EventBusSubscriber. */
    private static List<Class<?>> scanClasses() {
        byte[] mod = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);
        byte[] sub = "Lnet/neoforged/fml/common/EventBusSubscriber;".getBytes(StandardCharsets.UTF_8);
        List<Class<?>> found = new ArrayList<>();
        for (Path root : ClassPathFiles.rootsWith("")) {
            try (Stream<Path> files = Files.walk(root)) {
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class")).sorted()::iterator) {
                    byte[] bytes = Files.readAllBytes(f);
                    if (!contains(bytes, mod) && !contains(bytes, sub)) continue;
                    String rel = root.relativize(f).toString().replace('\\', '/');
                    String name = rel.substring(0, rel.length() - ".class".length()).replace('/', '.');
                    found.add(Class.forName(name, false, ClassPathFiles.loader()));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return found;
    }

    private static boolean contains(byte[] haystack, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= haystack.length; i++) {
            for (int j = 0; j < needle.length; j++) if (haystack[i + j] != needle[j]) continue outer;
            return true;
        }
        return false;
    }
}
