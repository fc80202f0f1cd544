// Build step run by Maven (exec-maven-plugin) before compiling: unpacks the AAR dependencies,
// pins the ids of the kept androidx/fragment/R.java, runs Debian's aapt into R classes and a
// resource APK, and writes BuildConfig from local.properties (or the file named by -Dlocal.properties).
// Usage: java tools/AndroidPrep.java <basedir> <frameworkRes> <localProperties>
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AndroidPrep {
    /**
     * Set once at the start of main; every other method resolves its paths against these, so none
     * of them may run before main assigns them.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        List<Path> resDirs = new ArrayList<>();
        List<String> packages = new ArrayList<>();
        // The main AARs fill resDirs and packages for aapt, while the test AARs pass null for
        // both, so their classes are extracted into test-classes and their resources are skipped.
        unpack(target.resolve("aars"), target.resolve("classes"), resDirs, packages);
        unpack(target.resolve("aars-test"), target.resolve("test-classes"), null, null);
        // public.xml must exist before aapt runs, because its folder is passed below as an extra
        // -S resource directory.
        Path pub = writePublicXml();
        // -m with -J writes the R sources, -F writes the packaged resources, and
        // --auto-add-overlay lets a later -S folder add resources that earlier folders lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", args[1],
                "-J", mkdirs(target.resolve("generated-sources/r")).toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString(), "-S", pub.toString(),
                "-A", base.resolve("src/main/assets").toString()));
        // Library resource folders follow the app's own res and the pinned folder, in the sorted
        // order that unpack produced.
        for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
        // aapt writes one more R class per listed package; for example, AAR packages a.b and c.d
        // become "a.b:c.d".
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A non-zero exit stops the build before BuildConfig is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        writeBuildConfig(Paths.get(args[2]));
    }

    static Path mkdirs(Path p) throws IOException { Files.createDirectories(p); return p; }

    static void unpack(Path aars, Path classes, List<Path> resDirs, List<String> packages) throws IOException {
        if (!Files.isDirectory(aars)) return;
        List<Path> files = new ArrayList<>();
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(aars, "*.aar")) { ds.forEach(files::add); }
        // Sorting fixes the order across runs, both for the -S list and for which jar's class
        // wins, since a later copy of the same path replaces an earlier one.
        Collections.sort(files);
        for (Path aar : files) {
            // For example, core-1.0.aar unpacks into target/aar/core-1.0.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path out = target.resolve("aar").resolve(name);
            unzip(aar, out);
            mkdirs(classes);
            if (Files.exists(out.resolve("classes.jar"))) unzip(out.resolve("classes.jar"), classes);
            Path libs = out.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (DirectoryStream<Path> ds = Files.newDirectoryStream(libs, "*.jar")) {
                    for (Path jar : ds) unzip(jar, classes);
                }
            }
            Path res = out.resolve("res");
            // Test AARs and AARs without a res folder stop here, after their classes have been
            // copied.
            if (resDirs == null || !Files.isDirectory(res)) continue;
            rewriteRes(res);
            resDirs.add(res);
            // The first package="..." match in the AAR's manifest names the library's R package.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(
                    Files.readString(out.resolve("AndroidManifest.xml")));
            // the kept src/main/java/androidx/fragment/R.java stands for androidx.fragment's R
            if (m.find() && !m.group(1).equals("androidx.fragment") && !packages.contains(m.group(1))) {
                packages.add(m.group(1));
            }
        }
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                Path f = dest.resolve(e.getName()).normalize();
                // An entry whose normalized path lands outside dest, such as one named "../x", is
                // skipped instead of written.
                if (!f.startsWith(dest)) continue;
                if (e.isDirectory()) { Files.createDirectories(f); continue; }
                Files.createDirectories(f.getParent());
                // Copying from the ZipInputStream reads only the current entry, then the loop
                // advances to the next one.
                Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // aapt v1 reads no aapt2-only syntax: rewrite the unpacked copies to their v1 equivalents
    static void rewriteRes(Path res) throws IOException {
        List<Path> xml = new ArrayList<>();
        try (var s = Files.walk(res)) { s.filter(p -> p.toString().endsWith(".xml")).forEach(xml::add); }
        for (Path f : xml) {
            // The resource type comes from the parent folder's name, so qualified folders such as
            // values-v21 or layout-land match too.
            String dir = f.getParent().getFileName().toString();
            String text = Files.readString(f), t = text;
            if (dir.startsWith("values")) {
                // For example, <id name="foo"/> becomes <item type="id" name="foo"/>.
                t = t.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                // These two passes drop format from attr declarations of android: attributes,
                // whether format comes before or after name.
                t = t.replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1");
            } else if (dir.startsWith("layout")) {
                // "@id/x" references in layouts become "@+id/x", so aapt creates the id when no
                // values file declares it.
                t = t.replace("\"@id/", "\"@+id/");
            }
            // Files left unchanged are not written back.
            if (!t.equals(text)) Files.writeString(f, t);
        }
    }

    // keep the values of the kept androidx/fragment/R.java: pin its animators (fragment transitions)
    // in the resource APK; aapt v1 wants attr as the first type, so the other types are not pinned
    static Path writePublicXml() throws IOException {
        Path dir = mkdirs(target.resolve("public-res/values"));
        String src = Files.readString(base.resolve("src/main/java/androidx/fragment/R.java"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        String type = null;
        // type holds the name of the nearest preceding "class X {" line, and only int fields under
        // class animator are emitted.
        for (String line : src.split("\n")) {
            Matcher c = Pattern.compile("class (\\w+) \\{").matcher(line);
            if (c.find()) { type = c.group(1); continue; }
            Matcher v = Pattern.compile("public static int (\\w+) = (\\d+);").matcher(line);
            if (v.find() && "animator".equals(type)) {
                // For example, the value 2130837504 prints as id="0x7f020000".
                sb.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n",
                        type, v.group(1), Long.parseLong(v.group(2))));
            }
        }
        Files.writeString(dir.resolve("public.xml"), sb.append("</resources>\n").toString());
        // This returns the public-res root that -S expects, not its values subfolder.
        return dir.getParent();
    }

    static void writeBuildConfig(Path localProperties) throws IOException {
        Properties p = new Properties();
        if (Files.exists(localProperties)) {
            // A missing properties file is not an error; every field then keeps its default.
            try (Reader r = Files.newBufferedReader(localProperties, StandardCharsets.UTF_8)) { p.load(r); }
        }
        String[][] fields = {
                {"DEEPSEEK_API_KEY", ""}, {"DEEPSEEK_BASE_URL", "https://api.deepseek.com"},
                {"QWEN_API_KEY", ""}, {"QWEN_BASE_URL", "https://dashscope.aliyuncs.com/compatible-mode"}};
        StringBuilder sb = new StringBuilder("package com.brileria.jsq;\n\n/** Generated by tools/AndroidPrep.java. */\n"
                + "public final class BuildConfig {\n");
        for (String[] f : fields) {
            // Backslashes are escaped before quotes so that the backslash added before a quote is
            // not doubled; for example, a\"b becomes a\\\"b.
            String v = p.getProperty(f[0], f[1]).replace("\\", "\\\\").replace("\"", "\\\"");
            sb.append("    public static final String ").append(f[0]).append(" = \"").append(v).append("\";\n");
        }
        // The folder path mirrors the package com.brileria.jsq declared in the generated class.
        Path out = mkdirs(target.resolve("generated-sources/buildconfig/com/brileria/jsq"));
        Files.writeString(out.resolve("BuildConfig.java"), sb.append("}\n").toString());
    }
}
