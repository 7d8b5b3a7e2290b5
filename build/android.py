#!/usr/bin/env python3
"""Android build step that Maven runs before compiling (see pom.xml).

Unpacks the AARs that maven-dependency-plugin copied into target/aars (classes into target/classes)
and target/test-aars (classes into target/test-classes), links src/main/res with the AARs'
resources through Debian's aapt into target/resources.ap_, writes and compiles the R classes of the
app, of the views library and of each AAR's package (with the app's ids), tells Robolectric where
the manifest and resources are, and builds the empty native stand-in library with gcc.
Usage: android.py <project dir> <framework-res.apk>
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT, FRAMEWORK = sys.argv[1], sys.argv[2]
TARGET = os.path.join(ROOT, "target")
APP_PACKAGE = "com.calvodex.sdp.ondemand"
EXTRA_PACKAGES = ["com.fensaza.views"]
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")


def unpack(aar_dir, classes_dir):
    """Unzips each AAR once and its jars into classes_dir; gives the unpacked folders."""
    folders = []
    for aar in sorted(glob.glob(os.path.join(aar_dir, "*.aar"))):
        folder = os.path.join(TARGET, "aar", os.path.basename(aar)[:-4])
        if not os.path.isdir(folder):
            with zipfile.ZipFile(aar) as z:
                z.extractall(folder)
            fix_resources(os.path.join(folder, "res"))
        for jar in [os.path.join(folder, "classes.jar")] + glob.glob(os.path.join(folder, "libs", "*.jar")):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    z.extractall(classes_dir, [n for n in z.namelist() if not n.startswith("META-INF/versions")])
        folders.append(folder)
    return folders


def fix_resources(res):
    """Rewrites the aapt2-era forms that aapt v1 refuses, in the unpacked copy."""
    if not os.path.isdir(res):
        return
    for d in os.listdir(res):
        m = re.search(r"-v(\d+)$", d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(res, d))
    macros = {}
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(path, encoding="utf-8").read()):
            macros[name] = value
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", text)
        new = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), new)
        new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
        new = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', new)
        new = re.sub(r'<dimen name="([^"]+)">([\d.]+%p?)</dimen>', r'<item type="dimen" name="\1">\2</item>', new)
        new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", new)
        new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
        new = new.replace('<attr name="android:lStar"/>', "")
        if "/layout" in path:
            new = new.replace('"@id/', '"@+id/')
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def read_symbols(path):
    """R.txt lines keyed by (type, name)."""
    symbols = {}
    for line in open(path, encoding="utf-8"):
        parts = line.split(None, 3)
        if len(parts) == 4:
            symbols[(parts[1], parts[2])] = (parts[0], parts[3].strip())
    return symbols


def write_r(package, entries, out_dir):
    """Writes package.R with the given (type, name) -> (java type, value) entries."""
    types = {}
    for (kind, name), value in entries.items():
        types.setdefault(kind, []).append((name, value))
    lines = ["package %s;" % package, "", "public final class R {"]
    for kind in sorted(types):
        lines.append("    public static final class %s {" % kind)
        for name, (jtype, value) in sorted(types[kind]):
            lines.append("        public static %s %s = %s;" % (jtype, name, value))
        lines.append("    }")
    lines.append("}")
    folder = os.path.join(out_dir, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    path = os.path.join(folder, "R.java")
    open(path, "w", encoding="utf-8").write("\n".join(lines) + "\n")
    return path


def main():
    classes = os.path.join(TARGET, "classes")
    test_classes = os.path.join(TARGET, "test-classes")
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    libraries = unpack(os.path.join(TARGET, "aars"), classes)
    unpack(os.path.join(TARGET, "test-aars"), test_classes)

    gen = os.path.join(TARGET, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
               "-M", MANIFEST, "-S", os.path.join(ROOT, "src/main/res")]
    for folder in libraries:
        if os.path.isdir(os.path.join(folder, "res")):
            command += ["-S", os.path.join(folder, "res")]
    command += ["-I", FRAMEWORK, "-J", gen, "-F", os.path.join(TARGET, "resources.ap_"),
                "--output-text-symbols", TARGET]
    subprocess.run(command, check=True)

    app = read_symbols(os.path.join(TARGET, "R.txt"))
    sources = glob.glob(os.path.join(gen, "**", "R.java"), recursive=True)
    for package in EXTRA_PACKAGES:
        sources.append(write_r(package, app, gen))
    for folder in libraries:
        symbols_path = os.path.join(folder, "R.txt")
        if not os.path.exists(symbols_path) or os.path.getsize(symbols_path) == 0:
            continue
        package = re.search(r'package="([^"]+)"', open(os.path.join(folder, "AndroidManifest.xml")).read()).group(1)
        if package == APP_PACKAGE:
            continue
        entries = {key: app[key] for key in read_symbols(symbols_path) if key in app}
        # core reads ColorStateListItem_android_lStar only on API 31 and up, where the attribute
        # would be the framework's; here it points at the library's own lStar.
        lstar = ("styleable", "ColorStateListItem_lStar")
        if package == "androidx.core" and lstar in app:
            entries[("styleable", "ColorStateListItem_android_lStar")] = app[lstar]
        sources.append(write_r(package, entries, gen))
    subprocess.run(["javac", "-nowarn", "-encoding", "UTF-8", "-d", classes] + sorted(set(sources)), check=True)

    config = os.path.join(test_classes, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as out:
        out.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                  % (MANIFEST, os.path.join(TARGET, "resources.ap_"), APP_PACKAGE))

    native = os.path.join(TARGET, "native")
    os.makedirs(native, exist_ok=True)
    subprocess.run(["gcc", "-shared", "-fPIC", "-o", os.path.join(native, "libnative-clientportal-lib.so"),
                    os.path.join(ROOT, "stubs", "native", "native-clientportal-lib.c")], check=True)


main()
