// Build steps that Maven has no plugin for (Java 17, no libraries; run as `java tools/AndroidBuild.java ...`).
//
//   unpack <aar-files-dir> <aars-dir> <classes-dir>
//       Unzips every *.aar of <aar-files-dir> into <aars-dir>/<name>/ and merges each AAR's classes.jar
//       and libs/*.jar into <classes-dir> (META-INF/services files are concatenated, signatures dropped).
//
//   resources --manifest AndroidManifest.xml --res app-res-dir [--assets dir] --aars aars-dir [--aars ...]
//             [--order aar-order.txt] --android-jar android-all.jar --out out-dir
//             [--framework-res /usr/share/android-framework-res/framework-res.apk] [--aapt aapt]
//       Runs Debian's aapt (v1, Android 10) over the app's res/ and every AAR's res/ (rewriting what aapt 10
//       cannot read), writes R.java for the app package and every library package into <out>/r, the binary
//       resource apk <out>/resources.ap_, <out>/R.txt, and <out>/test-config/com/android/tools/test_config.properties
//       for Robolectric.
import java.io.*;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

public class AndroidBuild {
  public static void main(String[] a) throws Exception {
    switch (a[0]) {
      case "unpack" -> unpack(Paths.get(a[1]), Paths.get(a[2]), Paths.get(a[3]));
      case "resources" -> resources(options(a));
      default -> throw new IllegalArgumentException(a[0]);
    }
  }

  static Map<String, List<String>> options(String[] a) {
    Map<String, List<String>> o = new HashMap<>();
    for (int i = 1; i < a.length; i += 2) o.computeIfAbsent(a[i].replaceFirst("^--", ""), k -> new ArrayList<>()).add(a[i + 1]);
    return o;
  }

  // ------------------------------------------------------------------ unpack
  static void unpack(Path aarFiles, Path aarsDir, Path classes) throws IOException {
    Files.createDirectories(aarsDir); Files.createDirectories(classes);
    List<Path> aars;
    try (Stream<Path> s = Files.list(aarFiles)) { aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList()); }
    Map<String, StringBuilder> services = new TreeMap<>();
    for (Path aar : aars) {
      String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
      Path dir = aarsDir.resolve(name);
      if (!Files.exists(dir.resolve(".unpacked")) || Files.getLastModifiedTime(dir.resolve(".unpacked")).compareTo(Files.getLastModifiedTime(aar)) < 0) {
        extract(new FileInputStream(aar.toFile()), dir, n -> true, null);
        Files.writeString(dir.resolve(".unpacked"), "");
      }
      List<Path> jars = new ArrayList<>();
      if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
      if (Files.isDirectory(dir.resolve("libs")))
        try (Stream<Path> s = Files.list(dir.resolve("libs"))) { s.filter(p -> p.toString().endsWith(".jar")).sorted().forEach(jars::add); }
      for (Path jar : jars)
        extract(new FileInputStream(jar.toFile()), classes,
            n -> !n.equals("META-INF/MANIFEST.MF") && !n.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)"), services);
    }
    for (Map.Entry<String, StringBuilder> e : services.entrySet()) {
      Path p = classes.resolve(e.getKey()); Files.createDirectories(p.getParent());
      Files.writeString(p, e.getValue());
    }
    System.out.println("unpacked " + aars.size() + " AARs into " + aarsDir + ", classes into " + classes);
  }

  interface NameFilter { boolean ok(String name); }

  static void extract(InputStream in, Path dest, NameFilter f, Map<String, StringBuilder> services) throws IOException {
    try (ZipInputStream z = new ZipInputStream(new BufferedInputStream(in))) {
      for (ZipEntry e; (e = z.getNextEntry()) != null; ) {
        String n = e.getName();
        if (e.isDirectory() || !f.ok(n) || n.contains("..")) continue;
        if (services != null && n.startsWith("META-INF/services/")) {
          services.computeIfAbsent(n, k -> new StringBuilder()).append(new String(z.readAllBytes(), StandardCharsets.UTF_8)).append('\n');
          continue;
        }
        Path p = dest.resolve(n); Files.createDirectories(p.getParent());
        Files.copy(z, p, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  // ------------------------------------------------------------------ resources
  record Aar(String name, Path dir, String pkg, Path res, boolean hasR) {}

  static void resources(Map<String, List<String>> o) throws Exception {
    Path out = Paths.get(one(o, "out"));
    Path manifest = Paths.get(one(o, "manifest")).toAbsolutePath();
    Path frameworkRes = Paths.get(o.getOrDefault("framework-res", List.of("/usr/share/android-framework-res/framework-res.apk")).get(0));
    String aapt = o.getOrDefault("aapt", List.of("aapt")).get(0);
    List<Path> appRes = o.getOrDefault("res", List.of()).stream().map(Paths::get).filter(Files::isDirectory).collect(Collectors.toList());
    List<Path> assets = o.getOrDefault("assets", List.of()).stream().map(Paths::get).filter(Files::isDirectory).collect(Collectors.toList());
    String appPkg = attr(Files.readString(manifest), "package");

    // 1. the AARs, dependents before their dependencies (first -S wins in aapt)
    List<String> order = new ArrayList<>();
    for (String f : o.getOrDefault("order", List.of())) if (Files.exists(Paths.get(f))) order.addAll(Files.readAllLines(Paths.get(f)));
    List<Aar> aars = new ArrayList<>();
    for (String d : o.getOrDefault("aars", List.of())) {
      if (!Files.isDirectory(Paths.get(d))) continue;
      try (Stream<Path> s = Files.list(Paths.get(d))) {
        for (Path dir : s.filter(p -> Files.exists(p.resolve("AndroidManifest.xml"))).collect(Collectors.toList())) {
          Path res = dir.resolve("res"); Path rtxt = dir.resolve("R.txt");
          // Pre-AndroidX support libraries (pulled in by material-dialogs 0.9) keep their classes, but
          // their res would clash with AndroidX's, which holds the same resources under the same names.
          String n = dir.getFileName().toString();
          boolean legacySupport = n.startsWith("com.android.support.") || n.startsWith("android.arch.");
          boolean hasRes = !legacySupport && Files.isDirectory(res) && countFiles(res) > 0;
          aars.add(new Aar(dir.getFileName().toString(), dir, attr(Files.readString(dir.resolve("AndroidManifest.xml")), "package"),
              hasRes ? res : null, Files.exists(rtxt) && Files.size(rtxt) > 0));
        }
      }
    }
    aars.sort(Comparator.comparingInt((Aar x) -> order.indexOf(x.name) < 0 ? Integer.MAX_VALUE : order.indexOf(x.name)).thenComparing(Aar::name));
    long unordered = aars.stream().filter(x -> !order.contains(x.name)).count();
    if (!order.isEmpty() && unordered > 0) System.out.println("note: " + unordered + " AARs are not in the order file (stale? re-run tools/ResolveAndroidDeps.java)");

    // 2. copies of the app's and the AARs' res/ with what aapt 10 cannot read rewritten (aapt's error
    //    messages therefore name files under <out>/app-res and <out>/aar-res)
    Path fixed = out.resolve("aar-res");
    deleteTree(fixed);
    Map<String, String> macros = new HashMap<>();
    for (Aar a : aars) if (a.res != null) collectMacros(a.res, macros);
    for (Path r : appRes) collectMacros(r, macros);
    List<Path> resDirs = new ArrayList<>();
    Path appFixed = out.resolve("app-res"); deleteTree(appFixed);   // the app's own res gets the same treatment
    for (int i = 0; i < appRes.size(); i++) { Path to = appFixed.resolve(Integer.toString(i)); fixTree(appRes.get(i), to, macros); resDirs.add(to); }
    for (Aar a : aars) if (a.res != null) { Path to = fixed.resolve(a.name); fixTree(a.res, to, macros); resDirs.add(to); }

    // 3. a merged manifest: the app's, plus the components, permissions and <application> attributes of
    //    every AAR (startup providers, WorkManager services, ui-test-manifest's ComponentActivity ...)
    Path merged = out.resolve("AndroidManifest.xml");
    mergeManifests(manifest, aars, appPkg, merged, o.containsKey("no-library-manifests"));
    manifest = merged;

    // 4. framework resources newer than framework-res.apk (API 29): a small extra "android" package with
    //    their real ids (taken from android.R in the android-all jar), given to aapt before framework-res.apk
    List<Path> scan = new ArrayList<>(resDirs); scan.add(merged);
    Path ext = frameworkExt(aapt, frameworkRes, o.get("android-jar"), scan, out);

    // 5. aapt
    //    (aapt's own R.java files carry javadoc for every field: 2 MB for each package. We write R classes
    //    from its R.txt instead: all symbols for the app, each library's own R.txt symbols for the library.)
    Path aaptR = out.resolve("aapt-r"); deleteTree(aaptR); Files.createDirectories(aaptR);
    Path apk = out.resolve("resources.ap_");
    List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "-m", "-J", aaptR.toString(), "-M", manifest.toString(),
        "--auto-add-overlay", "--output-text-symbols", out.toString(), "-F", apk.toString()));
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    // assets: the AARs' and the app's in one folder (the app's win), packed into the apk as well
    Path mergedAssets = out.resolve("assets"); deleteTree(mergedAssets);
    List<Path> assetSources = new ArrayList<>();
    for (int i = aars.size() - 1; i >= 0; i--) if (Files.isDirectory(aars.get(i).dir.resolve("assets"))) assetSources.add(aars.get(i).dir.resolve("assets"));
    assetSources.addAll(assets);
    for (Path a : assetSources) copyTree(a, mergedAssets);
    boolean haveAssets = Files.isDirectory(mergedAssets);
    if (haveAssets) { cmd.add("-A"); cmd.add(mergedAssets.toString()); }
    if (ext != null) { cmd.add("-I"); cmd.add(ext.toString()); }
    cmd.add("-I"); cmd.add(frameworkRes.toString());
    run(cmd, out.resolve("aapt.log"));

    // 6. R classes: the app's with every symbol, each library's with the symbols of its R.txt, all with the
    //    final ids. A library symbol without a resource (a version skew: e.g. material 1.12.0 was built
    //    against an appcompat that still had abc_ic_star_*) is left out, as the Android Gradle plugin does.
    Path rDir = out.resolve("r"); deleteTree(rDir); Files.createDirectories(rDir);
    Map<String, String> all = rtxt(out.resolve("R.txt"));
    writeR(rDir, appPkg, all, null);
    Map<String, Set<String>> libSyms = new TreeMap<>();
    for (Aar a : aars) if (a.hasR && !a.pkg.equals(appPkg))
      libSyms.computeIfAbsent(a.pkg, k -> new HashSet<>()).addAll(rtxt(a.dir.resolve("R.txt")).keySet());
    int missing = 0;
    for (Map.Entry<String, Set<String>> e : libSyms.entrySet()) {
      for (String sym : e.getValue()) if (!all.containsKey(sym)) missing++;
      writeR(rDir, e.getKey(), all, e.getValue());
    }
    if (missing > 0) System.out.println("note: " + missing + " library R symbols have no resource in this dependency set (left out)");

    // 7. Robolectric's build-system integration (binary resources)
    Path cfg = out.resolve("test-config/com/android/tools/test_config.properties");
    Files.createDirectories(cfg.getParent());
    StringBuilder p = new StringBuilder("# written by tools/AndroidBuild.java\n");
    p.append("android_merged_manifest=").append(manifest).append('\n');
    p.append("android_resource_apk=").append(apk.toAbsolutePath()).append('\n');
    if (haveAssets) p.append("android_merged_assets=").append(mergedAssets.toAbsolutePath()).append('\n');
    p.append("android_custom_package=").append(appPkg).append('\n');
    Files.writeString(cfg, p);
    System.out.println("aapt: " + resDirs.size() + " res dirs, R classes for " + appPkg + " and " + libSyms.size() + " library packages, " + apk);
  }

  static String one(Map<String, List<String>> o, String k) {
    List<String> v = o.get(k); if (v == null || v.size() != 1) throw new IllegalArgumentException("need one --" + k); return v.get(0);
  }
  static String attr(String xml, String name) {
    Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*\"([^\"]*)\"").matcher(xml); return m.find() ? m.group(1) : null;
  }
  static void copyTree(Path from, Path to) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        Path t = to.resolve(from.relativize(f).toString()); Files.createDirectories(t.getParent());
        Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
  static long countFiles(Path p) throws IOException { try (Stream<Path> s = Files.walk(p)) { return s.filter(Files::isRegularFile).count(); } }
  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) { for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x); }
  }
  /** R.txt lines ("int[] styleable Foo { 0x.., 0x.. }", "int attr bar 0x7f010000") keyed by "type name". */
  static Map<String, String> rtxt(Path rtxt) throws IOException {
    Map<String, String> s = new TreeMap<>();
    for (String l : Files.readAllLines(rtxt)) { String[] w = l.split(" ", 4); if (w.length == 4) s.put(w[1] + " " + w[2], w[0] + " " + w[3]); }
    return s;
  }
  static void writeR(Path dir, String pkg, Map<String, String> all, Set<String> only) throws IOException {
    StringBuilder b = new StringBuilder("// Generated by tools/AndroidBuild.java from aapt's R.txt. Do not edit.\npackage " + pkg + ";\n\npublic final class R {\n  private R() {}\n");
    String type = null;
    for (Map.Entry<String, String> e : all.entrySet()) {
      if (only != null && !only.contains(e.getKey())) continue;
      String[] k = e.getKey().split(" "); String[] v = e.getValue().split(" ", 2);
      if (!k[0].equals(type)) { if (type != null) b.append("  }\n"); type = k[0]; b.append("  public static final class ").append(type).append(" {\n    private ").append(type).append("() {}\n"); }
      b.append("    public static final ").append(v[0]).append(' ').append(k[1]).append(" = ")
       .append(v[0].equals("int[]") ? v[1].replace("{ ", "{").replace(" }", "}").replace("{}", "{ }").replace("{", "{ ").replace("}", " }") : v[1]).append(";\n");
    }
    if (type != null) b.append("  }\n");
    b.append("}\n");
    Path f = dir.resolve(pkg.replace('.', '/')).resolve("R.java"); Files.createDirectories(f.getParent());
    Files.writeString(f, b);
  }
  static void run(List<String> cmd, Path log) throws Exception {
    Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(log.toFile()).start();
    int rc = pr.waitFor();
    if (rc != 0) {
      List<String> lines = Files.readAllLines(log).stream().filter(l -> !l.startsWith("ResourceType W")).collect(Collectors.toList());
      lines.stream().limit(60).forEach(System.err::println);
      throw new IllegalStateException(cmd.get(0) + " failed (" + rc + "), see " + log);
    }
  }

  // ---- manifest merge (what Robolectric needs of it: components, permissions, application attributes)
  static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
  static final String TOOLS_NS = "http://schemas.android.com/tools";

  static void mergeManifests(Path appManifest, List<Aar> aars, String appPkg, Path out, boolean appOnly) throws Exception {
    javax.xml.parsers.DocumentBuilderFactory f = javax.xml.parsers.DocumentBuilderFactory.newInstance();
    f.setNamespaceAware(true);
    org.w3c.dom.Document doc = f.newDocumentBuilder().parse(appManifest.toFile());
    org.w3c.dom.Element root = doc.getDocumentElement();
    org.w3c.dom.Element app = firstChild(root, "application");
    if (app == null) { app = doc.createElement("application"); root.appendChild(app); }
    // what the app removes with tools:node="remove" (e.g. a startup initializer)
    Set<String> removed = new HashSet<>();
    for (org.w3c.dom.Element e : descendants(root)) if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) removed.add(e.getTagName() + " " + e.getAttributeNS(ANDROID_NS, "name"));
    if (!appOnly) for (Aar a : aars) {
      org.w3c.dom.Element lib = f.newDocumentBuilder().parse(a.dir.resolve("AndroidManifest.xml").toFile()).getDocumentElement();
      for (org.w3c.dom.Element e : children(lib)) {
        if (e.getTagName().equals("uses-permission") || e.getTagName().equals("permission")) mergeChild(doc, root, e, a.pkg, removed);
      }
      org.w3c.dom.Element libApp = firstChild(lib, "application");
      if (libApp == null) continue;
      org.w3c.dom.NamedNodeMap at = libApp.getAttributes();
      for (int i = 0; i < at.getLength(); i++) {
        org.w3c.dom.Attr x = (org.w3c.dom.Attr) at.item(i);
        if (ANDROID_NS.equals(x.getNamespaceURI()) && !app.hasAttributeNS(ANDROID_NS, x.getLocalName()))
          app.setAttributeNS(ANDROID_NS, "android:" + x.getLocalName(), x.getValue());
      }
      for (org.w3c.dom.Element e : children(libApp)) mergeChild(doc, app, e, a.pkg, removed);
    }
    // drop removed elements and tools: attributes, fill in ${applicationId}
    for (org.w3c.dom.Element e : descendants(root)) {
      if (removed.contains(e.getTagName() + " " + e.getAttributeNS(ANDROID_NS, "name")) && e.getParentNode() != null) { e.getParentNode().removeChild(e); continue; }
      org.w3c.dom.NamedNodeMap at = e.getAttributes();
      for (int i = at.getLength() - 1; i >= 0; i--) {
        org.w3c.dom.Attr x = (org.w3c.dom.Attr) at.item(i);
        if (TOOLS_NS.equals(x.getNamespaceURI()) || (x.getName().startsWith("xmlns:") && TOOLS_NS.equals(x.getValue()))) e.removeAttributeNode(x);
        else x.setValue(x.getValue().replace("${applicationId}", appPkg));
      }
    }
    javax.xml.transform.Transformer t = javax.xml.transform.TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(javax.xml.transform.OutputKeys.INDENT, "yes");
    Files.createDirectories(out.getParent());
    t.transform(new javax.xml.transform.dom.DOMSource(doc), new javax.xml.transform.stream.StreamResult(out.toFile()));
  }
  static void mergeChild(org.w3c.dom.Document doc, org.w3c.dom.Element into, org.w3c.dom.Element e, String libPkg, Set<String> removed) {
    String name = e.getAttributeNS(ANDROID_NS, "name");
    if (name.startsWith(".")) name = libPkg + name;
    if ("remove".equals(e.getAttributeNS(TOOLS_NS, "node"))) return;
    org.w3c.dom.Element same = null;
    if (!name.isEmpty()) for (org.w3c.dom.Element c : children(into))
      if (c.getTagName().equals(e.getTagName()) && name.equals(c.getAttributeNS(ANDROID_NS, "name"))) same = c;
    if (same == null) {
      org.w3c.dom.Element copy = (org.w3c.dom.Element) doc.importNode(e, true);
      if (!name.isEmpty()) copy.setAttributeNS(ANDROID_NS, "android:name", name);
      into.appendChild(copy);
    } else {
      for (org.w3c.dom.Element c : children(e)) mergeChild(doc, same, c, libPkg, removed); // e.g. startup <meta-data>
    }
  }
  static org.w3c.dom.Element firstChild(org.w3c.dom.Element e, String tag) {
    for (org.w3c.dom.Element c : children(e)) if (c.getTagName().equals(tag)) return c; return null;
  }
  static List<org.w3c.dom.Element> children(org.w3c.dom.Element e) {
    List<org.w3c.dom.Element> l = new ArrayList<>();
    for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof org.w3c.dom.Element) l.add((org.w3c.dom.Element) n);
    return l;
  }
  static List<org.w3c.dom.Element> descendants(org.w3c.dom.Element e) {
    List<org.w3c.dom.Element> l = new ArrayList<>();
    org.w3c.dom.NodeList nl = e.getElementsByTagName("*");
    for (int i = 0; i < nl.getLength(); i++) l.add((org.w3c.dom.Element) nl.item(i));
    return l;
  }

  // ---- res fixes
  static final Pattern MACRO = Pattern.compile("(?s)<macro\\s+name=\"([^\"]+)\"\\s*>(.*?)</macro>\\s*");
  static void collectMacros(Path res, Map<String, String> macros) throws IOException {
    try (Stream<Path> s = Files.walk(res)) {
      for (Path f : s.filter(f -> f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml")).collect(Collectors.toList())) {
        Matcher m = MACRO.matcher(Files.readString(f));
        while (m.find()) macros.put(m.group(1), m.group(2).trim());
      }
    }
  }
  static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
  static final Pattern STYLEABLE = Pattern.compile("(?s)(<declare-styleable\\b[^>]*>)(.*?)(</declare-styleable>)");
  static final Pattern ATTR_EL = Pattern.compile("(?s)\\s*<attr\\b[^>]*?\\bname=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)");
  static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr\\s+(?:format=\"[^\"]*\"\\s+)?(name=\"android:[^\"]+\")(?:\\s+format=\"[^\"]*\")?(\\s*/?>)");
  static final Pattern FRACTION_DIMEN = Pattern.compile("<dimen\\s+name=\"([^\"]+)\"\\s*>\\s*([-0-9.]+%p?)\\s*</dimen>");
  static final Pattern MACRO_REF = Pattern.compile("@macro/([A-Za-z0-9_.]+)");

  static void fixTree(Path from, Path to, Map<String, String> macros) throws IOException {
    try (Stream<Path> s = Files.walk(from)) {
      for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        Path t = to.resolve(from.relativize(f).toString()); Files.createDirectories(t.getParent());
        if (!f.toString().endsWith(".xml")) { Files.copy(f, t, StandardCopyOption.REPLACE_EXISTING); continue; }
        String x = Files.readString(f), y = x;
        if (f.getParent().getFileName().toString().startsWith("values")) {
          y = ID_TAG.matcher(y).replaceAll("<item type=\"id\" name=\"$1\"/>");   // aapt 10 knows no <id>
          y = MACRO.matcher(y).replaceAll("");                                    // nor <macro> ...
          y = ANDROID_ATTR_FORMAT.matcher(y).replaceAll("<attr $1$2");            // nor a format on android: attrs
          y = dedupeStyleables(y);                                                // nor repeated attrs
          y = FRACTION_DIMEN.matcher(y).replaceAll("<item name=\"$1\" type=\"dimen\" format=\"fraction\">$2</item>"); // nor <dimen>30%</dimen>
        } else {
          y = y.replace("\"@id/", "\"@+id/");                                    // aapt 10 wants ids declared first
        }
        for (int i = 0; i < 10 && y.contains("@macro/"); i++) {                  // ... so expand @macro/ refs
          Matcher m = MACRO_REF.matcher(y); StringBuilder b = new StringBuilder();
          while (m.find()) m.appendReplacement(b, Matcher.quoteReplacement(macros.getOrDefault(m.group(1), m.group())));
          m.appendTail(b); y = b.toString();
        }
        Files.writeString(t, y);
      }
    }
  }
  static String dedupeStyleables(String x) {
    Matcher m = STYLEABLE.matcher(x); StringBuilder b = new StringBuilder();
    while (m.find()) {
      Set<String> seen = new HashSet<>(); Matcher a = ATTR_EL.matcher(m.group(2)); StringBuilder body = new StringBuilder();
      while (a.find()) a.appendReplacement(body, Matcher.quoteReplacement(seen.add(a.group(1)) ? a.group() : ""));
      a.appendTail(body);
      m.appendReplacement(b, Matcher.quoteReplacement(m.group(1) + body + m.group(3)));
    }
    m.appendTail(b); return b.toString();
  }

  // ---- framework resources newer than API 29
  static final Pattern FW_REF = Pattern.compile("@\\+?android:([a-z]+)/([A-Za-z0-9_.]+)|\\?android:(?:attr/)?([A-Za-z0-9_]+)|name=\"android:([A-Za-z0-9_]+)\"|\\sandroid:([A-Za-z0-9_]+)\\s*=");
  static final Map<String, String> ATTR_FORMATS = Map.of("lStar", "float");

  static Path frameworkExt(String aapt, Path frameworkRes, List<String> androidJar, List<Path> resDirs, Path out) throws Exception {
    // public names (and entry counts per type) of framework-res.apk, cached
    Path cache = out.resolve("framework-public.txt");
    if (!Files.exists(cache) || Files.getLastModifiedTime(cache).compareTo(Files.getLastModifiedTime(frameworkRes)) < 0) {
      Process pr = new ProcessBuilder(aapt, "dump", "resources", frameworkRes.toString()).redirectErrorStream(true).start();
      StringBuilder b = new StringBuilder(); Map<String, Integer> count = new TreeMap<>();
      Pattern spec = Pattern.compile("spec resource 0x01([0-9a-f]{2})([0-9a-f]{4}) android:([a-z]+)/([^:]+): flags=0x([0-9a-f]+)");
      try (BufferedReader r = new BufferedReader(new InputStreamReader(pr.getInputStream()))) {
        for (String l; (l = r.readLine()) != null; ) {
          Matcher m = spec.matcher(l); if (!m.find()) continue;
          count.merge(m.group(3), Integer.parseInt(m.group(2), 16) + 1, Math::max);
          if ((Long.parseLong(m.group(5), 16) & 0x40000000L) != 0) b.append(m.group(3)).append('/').append(m.group(4)).append('\n');
        }
      }
      pr.waitFor();
      count.forEach((t, c) -> b.append("#count ").append(t).append(' ').append(c).append('\n'));
      Files.createDirectories(out); Files.writeString(cache, b);
    }
    Set<String> pub = new HashSet<>(); Map<String, Integer> counts = new HashMap<>();
    for (String l : Files.readAllLines(cache)) {
      if (l.startsWith("#count ")) { String[] w = l.split(" "); counts.put(w[1], Integer.parseInt(w[2])); } else pub.add(l);
    }
    // names the resources use
    Set<String> used = new TreeSet<>();
    for (Path d : resDirs) try (Stream<Path> s = Files.walk(d)) {
      for (Path f : s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList())) {
        Matcher m = FW_REF.matcher(Files.readString(f));
        while (m.find()) {
          if (m.group(1) != null) used.add(m.group(1) + "/" + m.group(2));
          else used.add("attr/" + (m.group(3) != null ? m.group(3) : m.group(4) != null ? m.group(4) : m.group(5)));
        }
      }
    }
    used.removeIf(u -> pub.contains(u) || u.startsWith("id/"));
    if (used.isEmpty()) return null;
    if (androidJar == null) throw new IllegalStateException("framework resources newer than API 29 are used, give --android-jar: " + used);
    URLClassLoader cl = new URLClassLoader(new URL[] { Paths.get(androidJar.get(0)).toUri().toURL() }, null);
    StringBuilder defs = new StringBuilder(), pubs = new StringBuilder();
    Map<String, Integer> max = new HashMap<>(); List<String> added = new ArrayList<>();
    for (String u : used) {
      String type = u.substring(0, u.indexOf('/')), name = u.substring(u.indexOf('/') + 1);
      int id;
      try { id = Class.forName("android.R$" + type, false, cl).getField(name.replace('.', '_')).getInt(null); }
      catch (ReflectiveOperationException e) { System.out.println("WARNING: android:" + u + " is not in android.R either"); continue; }
      max.merge(type, id & 0xffff, Math::max);
      defs.append(def(type, name)).append('\n');
      pubs.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, name, id));
      added.add(u);
    }
    // pad each type to at least framework-res.apk's entry count: aapt reads entry counts from the first package
    for (Map.Entry<String, Integer> e : max.entrySet()) {
      int fw = counts.getOrDefault(e.getKey(), 0);
      if (e.getValue() + 1 < fw) {
        int padId = 0x01000000 | (typeId(pubs, e.getKey()) << 16) | fw;
        defs.append(def(e.getKey(), "zz_ext_padding")).append('\n');
        pubs.append(String.format("  <public type=\"%s\" name=\"zz_ext_padding\" id=\"0x%08x\"/>%n", e.getKey(), padId));
      }
    }
    System.out.println("framework-ext: " + added.size() + " resources newer than framework-res.apk, e.g. " + added.subList(0, Math.min(3, added.size())));
    Path dir = out.resolve("framework-ext"); deleteTree(dir); Files.createDirectories(dir.resolve("res/values"));
    Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>\n");
    Files.writeString(dir.resolve("res/values/values.xml"), "<resources>\n" + defs + pubs + "</resources>\n");
    Path apk = out.resolve("framework-ext.apk");
    run(List.of(aapt, "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(), "-S", dir.resolve("res").toString(), "-F", apk.toString()), out.resolve("framework-ext.log"));
    return apk;
  }
  static int typeId(CharSequence pubs, String type) {
    Matcher m = Pattern.compile("type=\"" + type + "\" name=\"[^\"]+\" id=\"0x01([0-9a-f]{2})").matcher(pubs);
    if (!m.find()) throw new IllegalStateException(type); return Integer.parseInt(m.group(1), 16);
  }
  static String def(String type, String name) {
    return switch (type) {
      case "attr" -> "  <attr name=\"" + name + "\" format=\"" + ATTR_FORMATS.getOrDefault(name, "reference|string|integer|boolean|color|float|dimension|fraction") + "\"/>";
      case "color", "drawable" -> "  <" + type + " name=\"" + name + "\">#00000000</" + type + ">";
      case "dimen" -> "  <dimen name=\"" + name + "\">0dp</dimen>";
      case "string" -> "  <string name=\"" + name + "\"></string>";
      case "integer" -> "  <integer name=\"" + name + "\">0</integer>";
      case "bool" -> "  <bool name=\"" + name + "\">false</bool>";
      case "style" -> "  <style name=\"" + name + "\"/>";
      default -> "  <item type=\"" + type + "\" name=\"" + name + "\"/>";
    };
  }
}
