/*
 * Each AAR is unpacked once under target/aar-unpacked, and its jars are merged into
 * target/classes. On every run, each AAR's non-empty res folder and manifest package are collected
 * into resDirs and packages. The main method then passes both lists to a single aapt run, which
 * writes R sources and resources.ap_. Only after aapt exits with 0 does it write the properties
 * file that points at that apk and the main manifest.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (JDK only): unpacks the AARs that Maven copied, puts their classes on the class path
 * (target/classes), runs aapt for R and the resource apk, and writes Robolectric's test config.
 * Arguments: project root, folder of the copied AARs.
 */
public class PrepareAndroid {
    static final String FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "dalvebex.my.dailyexpenses";

    public static void main(String[] args) throws Exception {
        Path root = Path.of(args[0]).toAbsolutePath();
        Path aars = Path.of(args[1]);
        Path target = root.resolve("target");
        Path unpacked = target.resolve("aar-unpacked");
        Path classes = target.resolve("classes");
        List<String> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        Pattern pkg = Pattern.compile("package=\"([^\"]+)\"");

        try (Stream<Path> files = Files.list(aars)) {
            // Sorting by path keeps the AAR order, and so the -S order, the same on every run.
            for (Path aar : (Iterable<Path>) files.sorted()::iterator) {
                // For example, "foo.aar" becomes the folder name "foo".
                String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                Path dir = unpacked.resolve(name);
                // An existing folder skips unpacking, but its res and manifest are still scanned
                // below, so both lists are complete on a rerun.
                if (!Files.isDirectory(dir)) {
                    // The AAR itself keeps its META-INF, unlike the jars merged into classes.
                    unzip(Files.newInputStream(aar), dir, false);
                    List<Path> jars = new ArrayList<>();
                    if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                    if (Files.isDirectory(dir.resolve("libs"))) {
                        try (Stream<Path> libs = Files.list(dir.resolve("libs"))) {
                            libs.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                        }
                    }
                    // All jars share one destination, so a same-named entry from a later jar
                    // overwrites the earlier one.
                    for (Path jar : jars) unzip(Files.newInputStream(jar), classes, true);
                }
                Path res = dir.resolve("res");
                if (Files.isDirectory(res)) {
                    try (Stream<Path> walk = Files.walk(res)) {
                        // A res tree holding only empty folders adds no -S argument.
                        if (walk.anyMatch(Files::isRegularFile)) resDirs.add(res.toString());
                    }
                }
                Path manifest = dir.resolve("AndroidManifest.xml");
                if (Files.exists(manifest)) {
                    Matcher m = pkg.matcher(Files.readString(manifest));
                    // Only the first package attribute is read; the app's own package is left out
                    // because the main manifest already gives aapt that package.
                    if (m.find() && !m.group(1).equals(APP_PACKAGE)) packages.add(m.group(1));
                }
            }
        }

        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(rDir);
        // With -m and -J, aapt writes R sources into package folders under rDir;
        // --auto-add-overlay lets the library res folders add new resources rather than only
        // override them.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", root.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", FRAMEWORK_RES,
                "-S", root.resolve("src/main/res").toString()));
        for (String res : resDirs) {
            cmd.add("-S");
            cmd.add(res);
        }
        cmd.addAll(List.of("-A", root.resolve("src/main/assets").toString(),
                "-J", rDir.toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // A failing aapt ends the build before the test config is written.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // The paths are absolute because root was made absolute.
        Files.writeString(config,
                "android_merged_manifest=" + root.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                        + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    private static void unzip(InputStream in, Path dest, boolean skipMetaInf) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                if (skipMetaInf && entry.getName().startsWith("META-INF")) continue;
                Path out = dest.resolve(entry.getName()).normalize();
                // Entry names such as "../x" normalize to a path outside dest and are skipped.
                if (!out.startsWith(dest)) continue;
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parents are created because a zip need not list directory entries before the
                    // files in them.
                    Files.createDirectories(out.getParent());
                    // This reads only the current entry; getNextEntry then moves on to the next
                    // one.
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
