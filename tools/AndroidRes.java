// Build step run by the pom (exec-maven-plugin) before kotlinc: puts the classes of every AAR on the class path, compiles the
// resources of the app and of its AARs with Debian's aapt (aapt1) into target/resources.ap_ (read by Robolectric), and writes
// the R classes: the app's, and one per library package with the library's own symbols pointing at the app's values.
// aapt1 predates some resource syntax that current AARs use; those spots are rewritten on copies under target/aapt.
// Arguments: basedir, target dir, dir holding the framework's resources.arsc, main AAR list file, test AAR list file.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidRes {
    static final String APP_PACKAGE = "com.velvetro.metaexpensify";

    public static void main(String[] args) throws Exception {
        // Positional arguments in order: project base directory, build target directory, directory
        // holding the framework's AndroidManifest.xml and resources.arsc, then the main and test
        // AAR list files.
        Path base = Paths.get(args[0]), target = Paths.get(args[1]), framework = Paths.get(args[2]);
        List<Path> mainAars = readList(Paths.get(args[3])), testAars = readList(Paths.get(args[4]));
        Path classes = target.resolve("classes"), aapt = target.resolve("aapt");
        // The LinkedHashSet keeps main AARs ahead of test AARs and drops an AAR listed in both, so
        // each one is unpacked and merged only once.
        Set<Path> all = new LinkedHashSet<>(mainAars);
        all.addAll(testAars);
        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> libSymbols = new LinkedHashMap<>();
        // Created up front so that Files.createFile for a stamp below always has an existing
        // parent.
        Files.createDirectories(classes.resolve(".aar-stamps"));
        for (Path aar : all) {
            // Strips only a trailing ".aar", so "foo-1.2.aar" becomes "foo-1.2"; this name keys
            // both the unpack directory and the stamp.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = target.resolve("aar/unpacked").resolve(name);
            // An existing unpack directory is taken as already unpacked and reused as it stands.
            if (!Files.exists(dir)) unzip(aar, dir, e -> true);
            Path stamp = classes.resolve(".aar-stamps").resolve(name);
            // The stamp lives inside the classes directory, so wiping classes also wipes the
            // stamps and the jars get merged again on the next run.
            if (!Files.exists(stamp)) {
                List<Path> jars = new ArrayList<>();
                if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
                if (Files.isDirectory(dir.resolve("libs"))) try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
                for (Path jar : jars)
                    unzip(jar, classes, e -> !e.equals("META-INF/MANIFEST.MF") && !e.equals("META-INF/room-rxjava2_release.kotlin_module"));
                Files.createFile(stamp);
            }
            // Test-only AARs add classes to the class path but contribute no resources and no
            // library R class.
            if (!mainAars.contains(aar)) continue;
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            Path rTxt = dir.resolve("R.txt");
            // An empty R.txt is skipped; entries are keyed by the manifest package, so a later AAR
            // with the same package replaces an earlier one.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) libSymbols.put(manifestPackage(dir.resolve("AndroidManifest.xml")), rTxt);
        }

        Path manifest = base.resolve("src/main/AndroidManifest.xml"), appRes = base.resolve("src/main/res");
        Path apk = target.resolve("resources.ap_");
        // Only the app's res tree, its manifest and the main AAR list file are compared against
        // the output's timestamp; if all are older, aapt is skipped entirely.
        if (Files.exists(apk) && newest(appRes, manifest, Paths.get(args[3])) < Files.getLastModifiedTime(apk).toMillis()) {
            System.out.println("aapt: resources up to date");
            return;
        }
        // Wipes earlier staged copies so files removed from the sources do not linger in what aapt
        // reads.
        deleteTree(aapt);
        Path stagedApp = aapt.resolve("res");
        // App resources get no macro substitution but do get the @navigation/ to @xml/ reference
        // rewrite.
        stage(appRes, stagedApp, Collections.emptyMap(), true);
        // With -m, aapt writes R.java into package subdirectories under the -J directory, which
        // the app R path below relies on.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-S", stagedApp.toString()));
        int n = 0;
        for (Path res : resDirs) {
            // A numbered directory per AAR keeps the staged copies apart; numbering follows the
            // order of resDirs.
            Path staged = aapt.resolve("lib/" + (n++) + "/res");
            // Each AAR's macros are gathered from that same AAR's values files only.
            stage(res, staged, macros(res), false);
            cmd.addAll(List.of("-S", staged.toString()));
        }
        Path frameworkApk = aapt.resolve("framework.apk");
        // Packs the framework files into a small zip for aapt's -I option.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(frameworkApk))) {
            for (String entry : List.of("AndroidManifest.xml", "resources.arsc")) {
                byte[] data = Files.readAllBytes(framework.resolve(entry));
                ZipEntry e = new ZipEntry(entry);
                CRC32 crc = new CRC32();
                crc.update(data);
                // STORED entries need their size and CRC set before putNextEntry, otherwise
                // ZipOutputStream rejects them.
                e.setMethod(ZipEntry.STORED);
                e.setSize(data.length);
                e.setCrc(crc.getValue());
                zip.putNextEntry(e);
                zip.write(data);
            }
        }
        Path gen = target.resolve("generated-sources/aapt");
        // Cleared so R classes for AARs that are no longer listed do not survive into compilation.
        deleteTree(gen);
        Files.createDirectories(gen);
        cmd.addAll(List.of("-I", frameworkApk.toString(), "-J", gen.toString(), "-F", apk.toString()));
        // inheritIO sends aapt's output to the build log; a nonzero exit aborts the build with an
        // exception.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path appR = gen.resolve(APP_PACKAGE.replace('.', '/') + "/R.java");
        Map<String, Set<String>> appSymbols = symbols(appR);
        for (Map.Entry<String, Path> lib : libSymbols.entrySet()) {
            // A library sharing the app's package is skipped, since its R.java would be written
            // over the app's own.
            if (lib.getKey().equals(APP_PACKAGE)) continue;
            writeLibraryR(lib.getKey(), lib.getValue(), appSymbols, gen);
        }
        System.out.println("aapt ok: " + resDirs.size() + " AAR res dirs, " + libSymbols.size() + " library R classes");
    }

    static List<Path> readList(Path file) throws IOException {
        // A missing list file yields an empty list; empty pieces, as in "a.aar::b.aar" on Unix,
        // are dropped.
        String text = Files.exists(file) ? Files.readString(file).trim() : "";
        List<Path> list = new ArrayList<>();
        for (String s : text.split(File.pathSeparator)) if (!s.isEmpty()) list.add(Paths.get(s));
        return list;
    }

    static long newest(Path... roots) throws IOException {
        long newest = 0;
        // Files.walk visits each root itself as well as everything under it, so a plain file
        // passed as a root counts by its own timestamp.
        for (Path root : roots) try (Stream<Path> s = Files.walk(root)) {
            for (Path f : (Iterable<Path>) s::iterator) newest = Math.max(newest, Files.getLastModifiedTime(f).toMillis());
        }
        return newest;
    }

    static void unzip(Path zipFile, Path dest, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(zipFile))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Directory entries are skipped because parent directories are created on demand
                // for each file.
                if (e.isDirectory() || !keep.test(e.getName())) continue;
                Path out = dest.resolve(e.getName()).normalize();
                // Entries whose normalized path would leave dest, such as "../x", are skipped.
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                // Copying from the ZipInputStream reads only the current entry's bytes.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        // Takes the first package attribute in the manifest text, or "" if there is none.
        return m.find() ? m.group(1) : "";
    }

    /** Material's M3 tokens use <macro>, which aapt1 lacks: each @macro/x is replaced by its value. */
    static Map<String, String> macros(Path res) throws IOException {
        Map<String, String> macros = new HashMap<>();
        // Matches only macros whose body contains no '<'; the value is trimmed, and a later file
        // overwrites an earlier macro with the same name.
        Pattern macro = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");
        try (Stream<Path> s = Files.walk(res)) {
            // Walks every file whose parent directory name starts with "values", qualified folders
            // such as values-night included.
            for (Path f : s.filter(p -> p.getParent().getFileName().toString().startsWith("values")).collect(Collectors.toList())) {
                Matcher m = macro.matcher(Files.readString(f));
                while (m.find()) macros.put(m.group(1), m.group(2).trim());
            }
        }
        return macros;
    }

    static void stage(Path res, Path staged, Map<String, String> macros, boolean app) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
                Path rel = res.relativize(f);
                // The folder is the first path component, or "" for a file lying directly in res;
                // deeper subfolders are flattened into it by the resolve below.
                String folder = rel.getNameCount() > 1 ? rel.getName(0).toString() : "";
                // Keeps any qualifier suffix, so "navigation-v21" is staged as "xml-v21".
                if (folder.startsWith("navigation")) folder = "xml" + folder.substring("navigation".length());
                Path out = staged.resolve(folder).resolve(f.getFileName());
                Files.createDirectories(out.getParent());
                // Non-XML files such as images are copied byte for byte.
                if (!f.toString().endsWith(".xml")) {
                    Files.copy(f, out);
                    continue;
                }
                String text = Files.readString(f, StandardCharsets.UTF_8);
                // Replaces a macro reference in two forms, as element text and as a quoted
                // attribute value; for example, <item>@macro/m</item>, where m maps to ?attr/x,
                // becomes <item>?attr/x</item>.
                for (Map.Entry<String, String> m : macros.entrySet()) text = text.replace("@macro/" + m.getKey() + "<", m.getValue() + "<")
                        .replace("\"@macro/" + m.getKey() + "\"", "\"" + m.getValue() + "\"");
                if (folder.startsWith("values")) {
                    // In values files this drops macro definitions, turns <id> into <item
                    // type="id">, strips format from android: attrs, and turns percent dimens into
                    // fractions, so <dimen name="w">50%</dimen> becomes <item name="w"
                    // type="dimen" format="fraction">50%</item>.
                    text = text.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "")
                            .replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("<id name=\"([^\"]+)\"\\s*>\\s*</id>", "<item type=\"id\" name=\"$1\"/>")
                            .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                            .replaceAll("<attr format=\"[^\"]*\" (name=\"android:[^\"]+\")", "<attr $1")
                            .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>");
                } else {
                    // In layouts and other XML, every attribute reference @id/x becomes @+id/x, so
                    // the id is declared wherever it is used.
                    text = text.replace("=\"@id/", "=\"@+id/");
                }
                if (app) text = text.replace("@navigation/", "@xml/");
                Files.writeString(out, text, StandardCharsets.UTF_8);
            }
        }
    }

    /** type -> names declared in the app's R.java. */
    static Map<String, Set<String>> symbols(Path rJava) throws IOException {
        Map<String, Set<String>> symbols = new HashMap<>();
        String type = null;
        // The field pattern accepts both int and int[] fields, so styleable arrays are collected
        // too.
        Pattern cls = Pattern.compile("public static final class (\\w+) \\{"), field = Pattern.compile("public static final int(?:\\[\\])? (\\w+)");
        for (String line : Files.readAllLines(rJava)) {
            Matcher c = cls.matcher(line), f = field.matcher(line);
            // A class line sets the current type; field lines seen before any class line are
            // ignored.
            if (c.find()) type = c.group(1);
            else if (f.find() && type != null) symbols.computeIfAbsent(type, k -> new HashSet<>()).add(f.group(1));
        }
        return symbols;
    }

    static void writeLibraryR(String pkg, Path rTxt, Map<String, Set<String>> app, Path gen) throws IOException {
        // The TreeMap writes the nested classes in alphabetical order of type name.
        Map<String, StringBuilder> types = new TreeMap<>();
        int missing = 0;
        for (String line : Files.readAllLines(rTxt)) {
            // R.txt lines look like "int color primary 0x7f..."; the limit of 4 keeps the value,
            // including a styleable array body, in one piece, and only the first three parts are
            // used.
            String[] parts = line.trim().split("\\s+", 4);
            if (parts.length < 3) continue;
            String javaType = parts[0], type = parts[1], name = parts[2];
            // Symbols the app's R does not declare are counted and left out, so every generated
            // field refers to one that exists.
            if (!app.getOrDefault(type, Collections.emptySet()).contains(name)) {
                missing++;
                continue;
            }
            // Each field aliases the app's field, so "int color primary 0x7f..." becomes "public
            // static final int primary = <app package>.R.color.primary;".
            types.computeIfAbsent(type, k -> new StringBuilder()).append("        public static final ").append(javaType).append(' ')
                    .append(name).append(" = ").append(APP_PACKAGE).append(".R.").append(type).append('.').append(name).append(";\n");
        }
        StringBuilder out = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet())
            out.append("    public static final class ").append(t.getKey()).append(" {\n").append(t.getValue()).append("    }\n");
        out.append("}\n");
        Path file = gen.resolve(pkg.replace('.', '/') + "/R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, out.toString());
        // Skipped symbols are reported but do not fail the build.
        if (missing > 0) System.out.println("aapt: " + pkg + ": " + missing + " R.txt symbols not in the linked resources, skipped");
    }
}
