#!/usr/bin/env python3
"""Build step run by Maven in generate-sources (pom.xml, exec-maven-plugin).

Maven puts no AAR on a class path, so this script:
1. unzips each AAR that maven-dependency-plugin copied (target/aar/main for the app,
   target/aar/test for the tests) and puts its classes.jar and libs/*.jar contents into
   target/classes (test-only AARs into target/test-classes);
2. runs Debian's aapt over src/main/res and every AAR's res, writing the app's R and
   target/resources.ap_;
3. writes an R class for each library package from its R.txt, with the final ids aapt gave;
4. writes com/android/tools/test_config.properties so Robolectric finds the manifest and resources.
Usage: aapt.py BASEDIR BUILDDIR
"""
import os
import re
import subprocess
import sys
import zipfile

APP_PACKAGE = "com.quanevex.tecneg.ventasruta"
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

base, build = os.path.abspath(sys.argv[1]), os.path.abspath(sys.argv[2])
unpacked = os.path.join(build, "aar-unpacked")
gen = os.path.join(build, "generated-sources", "r")


def unzip_classes(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith(".class") or not (name.endswith("/") or name.startswith("META-INF/")):
                z.extract(name, dest)


def unpack(aar, classes_dir):
    """Unpacks one AAR; returns (package, res dir or None, R.txt path or None)."""
    name = os.path.basename(aar)[:-4]
    out = os.path.join(unpacked, name)
    stamp = os.path.join(out, ".done-" + os.path.basename(classes_dir))
    if not os.path.exists(stamp):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        jars = [os.path.join(out, "classes.jar")]
        libs = os.path.join(out, "libs")
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
        for jar in jars:
            if os.path.exists(jar):
                unzip_classes(jar, classes_dir)
        open(stamp, "w").close()
    manifest = open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    res = os.path.join(out, "res")
    has_res = os.path.isdir(res) and any(os.listdir(res))
    rtxt = os.path.join(out, "R.txt")
    return package, res if has_res else None, rtxt if os.path.exists(rtxt) else None


def aars(folder):
    if not os.path.isdir(folder):
        return []
    return sorted(os.path.join(folder, f) for f in os.listdir(folder) if f.endswith(".aar"))


main_aars = aars(os.path.join(build, "aar", "main"))
main_names = {os.path.basename(a) for a in main_aars}
libraries = [unpack(a, os.path.join(build, "classes")) for a in main_aars]
for a in aars(os.path.join(build, "aar", "test")):
    if os.path.basename(a) not in main_names:
        unpack(a, os.path.join(build, "test-classes"))

os.makedirs(gen, exist_ok=True)
symbols = os.path.join(build, "r-txt")
os.makedirs(symbols, exist_ok=True)
command = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", os.path.join(base, "src", "main", "AndroidManifest.xml"),
           "-S", os.path.join(base, "src", "main", "res")]
for _, res, _ in libraries:
    if res:
        command += ["-S", res]
assets = os.path.join(base, "src", "main", "assets")
if os.path.isdir(assets):
    command += ["-A", assets]
command += ["-I", FRAMEWORK, "-J", gen, "--custom-package", APP_PACKAGE,
            "--output-text-symbols", symbols, "-F", os.path.join(build, "resources.ap_")]
if subprocess.call(command) != 0:
    sys.exit("aapt failed")

# Final ids by (type, name), from the app's merged symbol table.
final = {}
for line in open(os.path.join(symbols, "R.txt"), encoding="utf-8"):
    kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
    final[(rtype, name)] = (kind, value)

for package, _, rtxt in libraries:
    if not rtxt or package == APP_PACKAGE:
        continue
    classes = {}
    for line in open(rtxt, encoding="utf-8"):
        parts = line.split(" ", 3)
        if len(parts) == 4 and (parts[1], parts[2]) in final:
            kind, value = final[(parts[1], parts[2])]
            classes.setdefault(parts[1], []).append("        public static %s %s = %s;\n" % (kind, parts[2], value))
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as out:
        out.write("package %s;\n\npublic final class R {\n" % package)
        for rtype in sorted(classes):
            out.write("    public static final class %s {\n%s    }\n" % (rtype, "".join(classes[rtype])))
        out.write("}\n")

config = os.path.join(build, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as out:
    out.write("android_merged_manifest=%s\n" % os.path.join(base, "src", "main", "AndroidManifest.xml"))
    out.write("android_resource_apk=%s\n" % os.path.join(build, "resources.ap_"))
    out.write("android_custom_package=%s\n" % APP_PACKAGE)
