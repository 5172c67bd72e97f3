// The stand-in game's view of the class path: its directory and jar roots, and the files under a folder of them.
package host;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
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

    /** Every class path root holding this entry (a directory or a file), as the root's own path. */
    static List<Path> rootsWith(String entry) {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(loader().getResources(entry))) {
                Path p = toPath(url);
                if (p == null) continue;
                Path root = p;
                for (int i = entry.isEmpty() ? 0 : entry.split("/").length; i > 0; i--) root = root.getParent();
                if (root == null) root = p.getRoot();
                if (!roots.contains(root)) roots.add(root);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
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

    private static Path toPath(URL url) {
        try {
            URI uri = url.toURI();
            if ("file".equals(uri.getScheme())) return Path.of(uri);
            if ("jar".equals(uri.getScheme())) {
                String s = uri.toString();
                URI jar = URI.create(s.substring(0, s.indexOf("!/")));
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(jar, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    fs = FileSystems.getFileSystem(jar);
                }
                return fs.getPath(s.substring(s.indexOf("!/") + 1));
            }
        } catch (URISyntaxException | IOException e) {
            throw new IllegalStateException("Unreadable class path entry " + url, e);
        }
        return null;
    }
}
