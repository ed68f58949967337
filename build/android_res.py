#!/usr/bin/env python3
"""Android part of the Maven build (called by maven-antrun-plugin in generate-sources).

1. Unpacks each AAR in target/aars: its classes into target/classes (compilers and Surefire
   read them there), its res/ into target/lib-res/<aar>/res, rewritten so that Debian's aapt v1
   reads it, and its AndroidManifest.xml beside that.
2. Merges the libraries' manifests into src/main/AndroidManifest.xml (Android's manifest merger,
   whose class path Maven hands in).
3. Runs aapt over the merged manifest, src/main/res (first, so it wins), the library res and
   src/main/assets: target/res.apk and the R classes of the app and of every library in
   target/generated-sources/r.
4. Writes com/android/tools/test_config.properties so that Robolectric loads that apk and manifest.

Usage: android_res.py <app package> <manifest merger class path> <build directory>
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

PACKAGE, MERGER_CP, TARGET = sys.argv[1], sys.argv[2], os.path.abspath(sys.argv[3])
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
# Stand-in libraries in stubs/java whose R classes the sources import.
STUB_PACKAGES = ["com.michaelflisar.changelog"]
LIB_RES = os.path.join(TARGET, "lib-res")
CLASSES = os.path.join(TARGET, "classes")
GEN = os.path.join(TARGET, "generated-sources", "r")


def run(*cmd):
    if subprocess.run(cmd).returncode != 0:
        sys.exit("%s %s failed" % (os.path.basename(cmd[0]), cmd[1]))


def skip_class_entry(name):
    return (name.endswith("/") or name.endswith("module-info.class") or name.startswith("META-INF/versions/")
            or name == "META-INF/MANIFEST.MF" or re.match(r"META-INF/[^/]+\.(SF|RSA|DSA|EC)$", name) is not None)


def unpack_jar(data):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.namelist():
            if not skip_class_entry(entry):
                path = os.path.join(CLASSES, entry)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, "wb") as out:
                    out.write(jar.read(entry))


def qualifier_too_new(folder):
    m = re.search(r"-v(\d+)(?:-|$)", folder)
    return m is not None and int(m.group(1)) >= 30


def unpack_aars():
    """Returns [(res dir, manifest, package)] of the AARs, unpacking them when they changed."""
    libs = []
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", "*.aar"))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(LIB_RES, name)
        stamp = os.path.join(dest, ".unpacked")
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
            shutil.rmtree(dest, ignore_errors=True)
            os.makedirs(dest)
            with zipfile.ZipFile(aar) as z:
                for entry in z.namelist():
                    if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                        unpack_jar(z.read(entry))
                    elif entry in ("AndroidManifest.xml", "R.txt") or (entry.startswith("res/") and not entry.endswith("/")):
                        if entry.startswith("res/") and qualifier_too_new(entry.split("/")[1]):
                            continue
                        z.extract(entry, dest)
            open(stamp, "w").close()
        manifest = os.path.join(dest, "AndroidManifest.xml")
        package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
        res = os.path.join(dest, "res")
        libs.append((res if os.path.isdir(res) else None, manifest, package))
    return libs


def trim_library_r(libs):
    """aapt gives every extra package an R class with all the app's symbols (about 3 MB each).
    A library's code reads only the symbols of its R.txt: keep those, with the app's values."""
    app_r = open(os.path.join(GEN, *PACKAGE.split("."), "R.java"), encoding="utf-8").read()
    values, kind = {}, None
    for m in re.finditer(r"public static final class (\w+) \{|public static final int(\[\])? (\w+)\s*=\s*([^;]+);", app_r):
        if m.group(1):
            kind = m.group(1)
        else:
            values[(kind, m.group(3))] = (m.group(2) or "", " ".join(m.group(4).split()))
    symbols = {}
    for res, manifest, package in libs:
        r_txt = os.path.join(os.path.dirname(manifest), "R.txt")
        if res and os.path.exists(r_txt):
            symbols.setdefault(package, set())
            for line in open(r_txt, encoding="utf-8"):
                parts = line.split()
                if len(parts) > 2 and (parts[1], parts[2]) in values:
                    symbols.setdefault(package, set()).add((parts[1], parts[2]))
    for package, names in symbols.items():
        out = ["package %s;" % package, "", "public final class R {"]
        for kind in sorted({k for k, _ in names}):
            out.append("    public static final class %s {" % kind)
            for _, name in sorted(n for n in names if n[0] == kind):
                array, value = values[(kind, name)]
                out.append("        public static final int%s %s = %s;" % (array, name, value))
            out.append("    }")
        out.append("}")
        with open(os.path.join(GEN, *package.split("."), "R.java"), "w", encoding="utf-8") as f:
            f.write("\n".join(out) + "\n")


def rewrite_res(res_dirs):
    """The rewrites that aapt v1 needs (BUILD-NOTES.md), done once per unpacked AAR."""
    macros = {}
    for res in res_dirs:
        for f in glob.glob(os.path.join(res, "values*", "*.xml")):
            for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding="utf-8").read()):
                macros[m.group(1)] = m.group(2)
    for res in res_dirs:
        stamp = os.path.join(os.path.dirname(res), ".rewritten")
        if os.path.exists(stamp):
            continue
        for f in glob.glob(os.path.join(res, "*", "*.xml")):
            text = open(f, encoding="utf-8").read()
            new = re.sub(r"@macro/([\w.]+)", lambda m: macros[m.group(1)], text)
            if os.path.basename(os.path.dirname(f)).startswith("values"):
                new = re.sub(r'<macro name="[^"]+">[^<]*</macro>', "", new)
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                             r'<item name="\1" type="dimen" format="fraction">\2</item>', new)
                new = re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", fix_styleable, new, flags=re.S)
            else:
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                open(f, "w", encoding="utf-8").write(new)
        open(stamp, "w").close()


def fix_styleable(m):
    seen = set()

    def attr(a):
        name = a.group(1)
        if name in seen:
            return ""
        seen.add(name)
        return '<attr name="%s"/>' % name if name.startswith("android:") else a.group(0)

    return re.sub(r'<attr\b[^>]*?\bname="([^"]+)"[^>]*?/>', attr, m.group(0))


def api31_attrs():
    """A tiny package 'android' with the API 31 attributes that aapt v1's framework lacks: lStar,
    which androidx.core uses, and dataExtractionRules, which the app's manifest uses."""
    apk = os.path.join(TARGET, "api31-attrs", "api31-attrs.apk")
    if not os.path.exists(apk):
        base = os.path.dirname(apk)
        os.makedirs(os.path.join(base, "res", "values"), exist_ok=True)
        with open(os.path.join(base, "AndroidManifest.xml"), "w") as f:
            f.write('<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>\n')
        with open(os.path.join(base, "res", "values", "attrs.xml"), "w") as f:
            f.write('<resources><attr name="lStar" format="float"/><attr name="dataExtractionRules" format="reference"/>'
                    '</resources>\n')
        with open(os.path.join(base, "res", "values", "public.xml"), "w") as f:
            f.write('<resources><public type="attr" name="lStar" id="0x01010647"/>'
                    '<public type="attr" name="dataExtractionRules" id="0x0101063e"/></resources>\n')
        run("aapt", "package", "-f", "-x", "-M", os.path.join(base, "AndroidManifest.xml"),
            "-S", os.path.join(base, "res"), "-I", FRAMEWORK, "-F", apk)
    return apk


def main():
    libs = unpack_aars()
    rewrite_res([res for res, _, _ in libs if res])
    merged = os.path.join(TARGET, "merged", "AndroidManifest.xml")
    os.makedirs(os.path.dirname(merged), exist_ok=True)
    run("java", "-cp", MERGER_CP, "com.android.manifmerger.Merger", "--main", "src/main/AndroidManifest.xml",
        "--libs", ":".join(manifest for _, manifest, _ in libs), "--placeholder", "applicationId=" + PACKAGE,
        "--out", merged)
    apk = os.path.join(TARGET, "res.apk")
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN)
    packages = sorted({package for res, _, package in libs if res} | set(STUB_PACKAGES))
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors", "-M", merged,
           "-S", "src/main/res"]
    for res, _, _ in libs:
        if res:
            cmd += ["-S", res]
    cmd += ["-I", FRAMEWORK, "-I", api31_attrs(), "-F", apk, "-J", GEN, "--extra-packages", ":".join(packages)]
    if os.path.isdir("src/main/assets"):
        cmd += ["-A", "src/main/assets"]
    run(*cmd)
    trim_library_r(libs)
    config = os.path.join(TARGET, "test-classes", "com", "android", "tools", "test_config.properties")
    os.makedirs(os.path.dirname(config), exist_ok=True)
    with open(config, "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (merged, apk, PACKAGE))


main()
