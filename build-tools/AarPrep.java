/*
 * Prepares Android library dependencies for a Maven build that calls aapt directly. main unpacks
 * each AAR, merges the classes from its jars into the build's class folders and collects the
 * resource folders and package names of main libraries. It then runs aapt once over the app and
 * those libraries, and deletes any generated Manifest class that the app's own sources already
 * define. rewriteIds edits library resource XML in place before aapt reads it, and unzip does all
 * extraction for both AARs and jars.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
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
 * Run by Maven (java AarPrep.java BASEDIR TARGET AAPT FRAMEWORK_RES) in generate-sources: unpacks
 * the AARs that the dependency plugin copied to TARGET/aar-libs/{main,test}, puts their classes
 * into TARGET/classes or TARGET/test-classes, then lets aapt write the R classes of the app and of
 * every library with resources, and the resource APK TARGET/resources.ap_.
 */
public class AarPrep {

    /**
     * Arguments in order: the project base dir, the build target dir, the aapt executable and the
     * framework resource package passed with -I.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]);
        Path target = Path.of(args[1]);
        // The command grows as libraries are found, so it is a mutable list and not the fixed
        // List.of.
        List<String> command = new ArrayList<>(List.of(args[2], "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[3],
                "-J", target.resolve("generated-sources/r").toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // Assets are optional, so -A is only added when the folder exists.
        if (Files.isDirectory(base.resolve("src/main/assets"))) {
            command.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        }
        // Manifest package names of main libraries with resources, joined for --extra-packages so
        // an R class is also written for each of them.
        List<String> packages = new ArrayList<>();
        for (String kind : new String[]{"main", "test"}) {
            Path libs = target.resolve("aar-libs").resolve(kind);
            if (!Files.isDirectory(libs)) continue;
            // "main" libraries feed TARGET/classes and "test" libraries feed TARGET/test-classes.
            Path classes = target.resolve(kind.equals("main") ? "classes" : "test-classes");
            // Sorting fixes the order in which library -S folders and package names are added, so
            // reruns give the same command.
            try (Stream<Path> aars = Files.list(libs).filter(p -> p.toString().endsWith(".aar")).sorted()) {
                for (Path aar : aars.toList()) {
                    // Only a trailing ".aar" is stripped, so "core.aar" unpacks to
                    // TARGET/aar/main/core.
                    String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
                    Path dir = target.resolve("aar").resolve(kind).resolve(name);
                    unzip(Files.newInputStream(aar), dir, false);
                    try (Stream<Path> jars = Files.walk(dir).filter(p -> p.toString().endsWith(".jar"))) {
                        // Every jar in the unpacked AAR goes into the same class folder with
                        // META-INF left out. A class path that occurs twice is overwritten by the
                        // later jar.
                        for (Path jar : jars.toList()) unzip(Files.newInputStream(jar), classes, true);
                    }
                    Path res = dir.resolve("res");
                    // Test libraries contribute classes only, and a main library without a res
                    // folder adds nothing to aapt.
                    if (!kind.equals("main") || !Files.isDirectory(res)) continue;
                    rewriteIds(res);
                    command.addAll(List.of("-S", res.toString()));
                    // A main library with resources but no AndroidManifest.xml stops the run with
                    // an exception here.
                    String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                    // Only the first package attribute is taken, and a manifest without one adds
                    // no extra package.
                    if (m.find()) packages.add(m.group(1));
                }
            }
        }
        if (!packages.isEmpty()) command.addAll(List.of("--extra-packages", String.join(":", packages)));
        Files.createDirectories(target.resolve("generated-sources/r"));
        // Records the exact command line in the target folder before it runs.
        Files.writeString(target.resolve("aapt-command.txt"), String.join(" ", command) + "\n");
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            // A non-zero aapt exit fails the build step, with the whole command in the message.
            throw new IllegalStateException("aapt failed: " + String.join(" ", command));
        }
        // aapt writes a Manifest class for the declared permission; the app keeps its own.
        try (Stream<Path> generated = Files.walk(target.resolve("generated-sources/r"))) {
            for (Path file : generated.filter(p -> p.getFileName().toString().equals("Manifest.java")).toList()) {
                // Maps the generated file to the same relative path under src/main/java, and the
                // generated copy is dropped only when that source file exists.
                Path own = base.resolve("src/main/java").resolve(target.resolve("generated-sources/r").relativize(file));
                if (Files.exists(own)) Files.delete(file);
            }
        }
    }

    /** aapt (v1) wants ids declared as items, not as aapt2's id tags. */
    private static void rewriteIds(Path res) throws IOException {
        // The walk includes subfolders, so every values-qualified folder such as values-v21 is
        // covered.
        try (Stream<Path> files = Files.walk(res)) {
            for (Path file : files.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).toList()) {
                String xml = Files.readString(file, StandardCharsets.UTF_8);
                // Only the self-closing form is rewritten, so <id name="toolbar" /> becomes <item
                // type="id" name="toolbar"/>.
                String fixed = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // Files that need no change are not rewritten.
                if (!fixed.equals(xml)) Files.writeString(file, fixed, StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * Closing the ZipInputStream also closes the given stream. skipMetaInf drops every entry whose
     * name starts with META-INF.
     */
    private static void unzip(InputStream in, Path dir, boolean skipMetaInf) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (skipMetaInf && entry.getName().startsWith("META-INF")) continue;
                Path out = dir.resolve(entry.getName()).normalize();
                // After normalizing, an entry whose path would land outside dir is skipped.
                if (!out.startsWith(dir)) continue;
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    Files.createDirectories(out.getParent());
                    // Copies only the bytes of the current entry, replacing a file left by an
                    // earlier run or an earlier jar.
                    Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }
}
