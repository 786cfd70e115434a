/*
 * Unpacks the library archives named in the two dependency lists, copies their jar classes into
 * classes or test-classes, and edits library values files so that an enum or flag attr defined
 * earlier is only referenced later. It then runs aapt over the app and library resources and
 * writes R.java for each library package, taking the ids from the merged symbol table aapt wrote.
 * Last, it writes the properties file that points tests at the manifest and the compiled
 * resources. The order matters: attrs must be rewritten before aapt reads them, and the merged
 * table must be read before any R is written.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step (run by exec-maven-plugin in generate-sources): unpacks the AARs listed by
 * maven-dependency-plugin, puts their classes on the class paths, compiles the app's resources with
 * the library resources through aapt v1, writes R for the app and every library package, and the
 * config that tells Robolectric where the manifest and resources are.
 * Arguments: the build directory and the framework-res.apk to link against.
 */
public class AndroidResources {

    /**
     * Group 1 is the attr name and group 3 the body, which is null for a self-closing tag; for
     * example `<attr name="mode"><enum name="a" value="0"/></attr>` gives "mode" and `<enum
     * name="a" value="0"/>`. The lazy body with DOTALL stops at the first closing tag, across
     * lines.
     */
    static final Pattern ATTR = Pattern.compile("<attr\\b[^>]*?\\bname=\"([^\"]+)\"[^>]*?(/>|>(.*?)</attr>)", Pattern.DOTALL);

    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]).toAbsolutePath();
        String frameworkRes = args[1];
        Path base = target.getParent();
        Path unpacked = target.resolve("aars");
        List<String> compileAars = readList(target.resolve("aars-compile.txt"));
        List<String> testAars = readList(target.resolve("aars-test.txt"));
        // An archive in both lists is kept only in the compile list, so it is unpacked once and
        // its classes go only to classes.
        testAars.removeAll(compileAars);

        List<Path> resDirs = new ArrayList<>();
        // Keyed by the unpacked directory, in list order; only libraries that get their own R are
        // put here.
        Map<Path, String> packages = new LinkedHashMap<>();
        for (List<String> aars : List.of(compileAars, testAars)) {
            // Identity comparison works because List.of holds these exact list objects.
            Path classes = target.resolve(aars == compileAars ? "classes" : "test-classes");
            Files.createDirectories(classes);
            // reverse class-path order, so that the first AAR wins a duplicated class
            for (int i = aars.size() - 1; i >= 0; i--) {
                Path aar = Paths.get(aars.get(i));
                // The directory is the file name without ".aar", so "lib-1.0.aar" unpacks to
                // aars/lib-1.0; the second loop rebuilds the same name to find it.
                Path dir = unpacked.resolve(aar.getFileName().toString().replace(".aar", ""));
                unzip(aar, dir);
                for (Path jar : jarsOf(dir)) {
                    unzip(jar, classes);
                }
            }
            // A second pass in list order, so resDirs, and with it the -S order given to aapt,
            // follows class-path order.
            for (String aar : aars) {
                Path dir = unpacked.resolve(Paths.get(aar).getFileName().toString().replace(".aar", ""));
                String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                // A library gets an R class only when its manifest has a package and it ships an
                // R.txt.
                if (m.find() && Files.exists(dir.resolve("R.txt"))) {
                    packages.put(dir, m.group(1));
                }
                if (Files.isDirectory(dir.resolve("res"))) {
                    resDirs.add(dir.resolve("res"));
                }
            }
        }

        Path appRes = base.resolve("src/main/res");
        Set<String> seenAttrs = new HashSet<>();
        // The app's resources go first with rewrite off, so their attrs are recorded but never
        // edited, and a library attr the app already defines is the one that is turned into a
        // reference.
        collectAttrs(appRes, seenAttrs, false);
        for (Path res : resDirs) {
            collectAttrs(res, seenAttrs, true);
        }

        Path rDir = target.resolve("generated-sources/r");
        Path symbols = target.resolve("symbols");
        Path apk = target.resolve("resources.ap_");
        Files.createDirectories(rDir);
        Files.createDirectories(symbols);
        // -m puts R under package directories inside -J, and --auto-add-overlay lets the later -S
        // directories add resources the app does not have.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-S", appRes.toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        }
        cmd.addAll(List.of("-I", frameworkRes, "-F", apk.toString(), "-J", rDir.toString(),
                "--output-text-symbols", symbols.toString()));
        // The output is inherited so aapt's messages show in the build log; a non-zero exit stops
        // the build.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Map<String, String> merged = new HashMap<>();
        // Each line is "type class name value", for example "int attr mode 0x7f010000", stored
        // under "attr mode". The limit of 4 keeps an array value with spaces such as "{
        // 0x7f010000, 0x7f010001 }" in one field.
        for (String line : Files.readAllLines(symbols.resolve("R.txt"))) {
            String[] p = line.split(" ", 4);
            merged.put(p[1] + " " + p[2], line);
        }
        for (Map.Entry<Path, String> lib : packages.entrySet()) {
            writeR(lib.getValue(), lib.getKey().resolve("R.txt"), merged, rDir);
        }

        // Written under test-classes so that it is on the test class path as
        // com/android/tools/test_config.properties.
        Path testClasses = target.resolve("test-classes/com/android/tools");
        Files.createDirectories(testClasses);
        Files.writeString(testClasses.resolve("test_config.properties"),
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                        + "android_resource_apk=" + apk + "\n"
                        + "android_custom_package=com.torlavio.noiseapp\n");
    }

    /**
     * A missing or blank file gives an empty list. The list is mutable because main calls
     * removeAll on it.
     */
    static List<String> readList(Path file) throws IOException {
        String text = Files.exists(file) ? Files.readString(file).trim() : "";
        return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split(File.pathSeparator)));
    }

    /**
     * The libs jars come first and classes.jar last, so when unzip later replaces existing files,
     * classes.jar wins within one archive.
     */
    static List<Path> jarsOf(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.isDirectory(dir.resolve("libs"))) {
            try (DirectoryStream<Path> libs = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) {
                libs.forEach(jars::add);
            }
        }
        if (Files.exists(dir.resolve("classes.jar"))) {
            jars.add(dir.resolve("classes.jar"));
        }
        return jars;
    }

    /**
     * Entries are written over existing files, so whatever is unpacked last wins. Directory
     * entries and anything under META-INF/ are skipped, and the parent directories are created for
     * each file.
     */
    static void unzip(Path zip, Path into) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path out = into.resolve(e.getName()).normalize();
                if (e.isDirectory() || e.getName().startsWith("META-INF/")) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * aapt v1 refuses a second definition of an enum or flag attr: the first definition stays, later
     * ones in library resources become plain references.
     */
    static void collectAttrs(Path res, Set<String> seen, boolean rewrite) throws IOException {
        if (!Files.isDirectory(res)) {
            return;
        }
        List<Path> files;
        try (var walk = Files.walk(res)) {
            // Takes only files directly inside a values* directory, such as values or values-v21.
            // Sorting keeps the order the same on every run, so the same definition is the one
            // that stays.
            files = walk.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).sorted().toList();
        }
        for (Path file : files) {
            String text = Files.readString(file);
            Matcher m = ATTR.matcher(text);
            StringBuilder out = new StringBuilder();
            boolean changed = false;
            while (m.find()) {
                String body = m.group(3);
                // A self-closing attr has no body, so it never counts as an enum or flag.
                boolean enumOrFlag = body != null && (body.contains("<enum") || body.contains("<flag"));
                String replacement = m.group();
                // seen.add runs for every enum or flag attr, in app and library alike. A name
                // already present is replaced by a bare reference, and only when rewrite is on.
                if (enumOrFlag && !seen.add(m.group(1)) && rewrite) {
                    replacement = "<attr name=\"" + m.group(1) + "\"/>";
                    changed = true;
                }
                // The original text may contain $ or \, which must be quoted so that it is copied
                // literally.
                m.appendReplacement(out, Matcher.quoteReplacement(replacement));
            }
            m.appendTail(out);
            // Files with no replacement are left untouched on disk.
            if (changed) {
                Files.writeString(file, out.toString());
            }
        }
    }

    /** R for a library package from its own R.txt, with the ids of the merged table. */
    static void writeR(String pkg, Path rTxt, Map<String, String> merged, Path rDir) throws IOException {
        // A TreeMap so that the inner classes come out sorted by resource type.
        Map<String, StringBuilder> classes = new TreeMap<>();
        for (String line : Files.readAllLines(rTxt)) {
            String[] p = line.split(" ", 4);
            // The library's own R.txt decides which symbols appear, and a line with fewer than
            // four fields or with no symbol in the merged table is dropped.
            String symbol = p.length < 4 ? null : merged.get(p[1] + " " + p[2]);
            if (symbol == null) {
                continue;
            }
            String[] q = symbol.split(" ", 4);
            // An array value "{ 0x7f010000, 0x7f010001 }" loses its braces and is wrapped again as
            // "{ 0x7f010000, 0x7f010001 }", a valid initializer; any other value is used as it is.
            String value = q[0].equals("int[]") ? "{ " + q[3].replaceAll("[{}]", "").trim() + " }" : q[3];
            classes.computeIfAbsent(p[1], k -> new StringBuilder())
                    .append("        public static final ").append(q[0]).append(' ').append(q[2])
                    .append(" = ").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        classes.forEach((type, body) -> src.append("    public static final class ").append(type)
                .append(" {\n").append(body).append("    }\n"));
        src.append("}\n");
        Path dir = rDir.resolve(pkg.replace('.', '/'));
        Files.createDirectories(dir);
        // The directory is still created, but no R.java is written for this package, so what aapt
        // wrote there stays.
        if (!pkg.equals("com.torlavio.noiseapp")) {
            Files.writeString(dir.resolve("R.java"), src.toString());
        }
    }
}
