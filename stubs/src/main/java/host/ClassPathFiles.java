// The stand-in game's view of the class path: its directory roots, and the files under a folder of them.
package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

final class ClassPathFiles {
    private ClassPathFiles() {}

    static ClassLoader loader() {
        ClassLoader l = Thread.currentThread().getContextClassLoader();
        return l != null ? l : ClassPathFiles.class.getClassLoader();
    }

    /** Every class path directory holding this entry (a directory or a file); entries inside jars are not read. */
    static List<Path> rootsWith(String entry) {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader().getResources(entry))) {
                if (!"file".equals(url.getProtocol())) continue;
                Path root = Path.of(url.toURI());
                for (int i = entry.isEmpty() ? 0 : entry.split("/").length; i > 0; i--) root = root.getParent();
                if (!roots.contains(root)) roots.add(root);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
        return roots;
    }

    /** Files under folder/ in every root holding it, keyed by their path below folder/ (first root wins). */
    static Map<String, Path> filesUnder(String folder) {
        Map<String, Path> out = new LinkedHashMap<>();
        for (Path root : rootsWith(folder)) {
            Path dir = root.resolve(folder);
            try (Stream<Path> files = Files.walk(dir)) {
                files.filter(Files::isRegularFile).sorted().forEach(f ->
                        out.putIfAbsent(dir.relativize(f).toString().replace('\\', '/'), f));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return out;
    }
}
