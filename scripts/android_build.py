#!/usr/bin/env python3
"""Android build steps that Maven has no plug-in for; run by exec-maven-plugin in generate-sources.

1. Unpacks the classes of each AAR that maven-dependency-plugin copied to target/aar (target/aar-test)
   into target/classes (target/test-classes), so that javac and the tests find them.
2. Copies each AAR's res/ to target/aar-res, filtered so that Debian's aapt (v1, with the API-29
   framework-res.apk) takes it, and runs aapt: R.java for the app and for each library package into
   target/generated-sources/r, and target/resources.apk with the app's resources and assets.
3. Writes com/android/tools/test_config.properties, which tells Robolectric where the manifest and the
   resources are.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.example.Tobaccoprinter"
# other packages of this project that import their own R
OWN_R_PACKAGES = ["com.normefen.LeYinPrint", "org.gartalor"]

base = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(base, "target")
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
app_res = os.path.join(base, "src/main/res")
app_assets = os.path.join(base, "src/main/assets")


def newest(paths):
    stamp = 0.0
    for top in paths:
        if os.path.isfile(top):
            stamp = max(stamp, os.path.getmtime(top))
        for folder, _, files in os.walk(top):
            stamp = max([stamp, os.path.getmtime(folder)] + [os.path.getmtime(os.path.join(folder, f)) for f in files])
    return stamp


def unpack_classes(aar_dir, out_dir):
    stamp = os.path.join(out_dir, ".aar-classes")
    aars = sorted(glob.glob(os.path.join(aar_dir, "*.aar")))
    if not aars or (os.path.exists(stamp) and os.path.getmtime(stamp) >= newest([aar_dir])):
        return
    os.makedirs(out_dir, exist_ok=True)
    for aar in aars:
        with zipfile.ZipFile(aar) as z:
            for name in z.namelist():
                if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                    extract_jar(z.read(name), out_dir)
    open(stamp, "w").close()


def extract_jar(data, out_dir):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            name = entry.filename
            if entry.is_dir() or name.startswith("META-INF/MANIFEST") or name.endswith((".SF", ".RSA", ".DSA")):
                continue
            path = os.path.join(out_dir, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "wb") as f:
                f.write(jar.read(name))


MACRO = re.compile(r'<macro name="([^"]+)">(.*?)</macro>', re.S)


def filter_res(aars, out_root):
    """Each AAR's res/, changed only where aapt v1 refuses it; returns [(res dir, package)]."""
    shutil.rmtree(out_root, ignore_errors=True)
    result = []
    macros = {}
    for aar in aars:
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            if not any(n.startswith("res/") and not n.endswith("/") for n in names):
                continue
            package = re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml")).group(1).decode()
            res = os.path.join(out_root, os.path.basename(aar)[:-4], "res")
            for name in names:
                if not name.startswith("res/") or name.endswith("/"):
                    continue
                folder = name.split("/")[1]
                if re.search(r"-v3\d", folder):
                    continue  # API 30+ resources: the API-29 framework lacks their attributes
                path = os.path.join(res, name[4:])
                os.makedirs(os.path.dirname(path), exist_ok=True)
                with open(path, "wb") as f:
                    f.write(z.read(name))
                if name.endswith(".xml") and folder.startswith("values"):
                    for m in MACRO.finditer(z.read(name).decode("utf-8")):
                        macros[m.group(1)] = m.group(2).strip()
            result.append((res, package))
    for res, _ in result:
        for path in glob.glob(os.path.join(res, "*", "*.xml")):
            folder = os.path.basename(os.path.dirname(path))
            with open(path, encoding="utf-8") as f:
                text = f.read()
            new = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros[m.group(1)], text)
            new = re.sub(r'android:lStar="[^"]*"', "", new)
            if folder.startswith("values"):
                new = MACRO.sub("", new)
                new = re.sub(r"<id ([^>]*?)/>", r'<item type="id" \1/>', new)
                new = re.sub(r'<id ([^>]*?)>\s*</id>', r'<item type="id" \1/>', new)
                new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", new)
                new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", new)
                new = new.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
                new = re.sub(r'<dimen ([^>]*)>(-?[0-9.]+%p?)</dimen>',
                             r'<item type="dimen" format="fraction" \1>\2</item>', new)
            elif folder.startswith("layout"):
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                with open(path, "w", encoding="utf-8") as f:
                    f.write(new)
    return result


def run_aapt(aars):
    apk = os.path.join(target, "resources.apk")
    r_dir = os.path.join(target, "generated-sources", "r")
    inputs = [manifest, app_res, app_assets, os.path.join(target, "aar"), os.path.abspath(__file__)]
    if os.path.exists(apk) and os.path.isdir(r_dir) and os.path.getmtime(apk) >= newest(inputs):
        return apk
    libs = filter_res(aars, os.path.join(target, "aar-res"))
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    packages = [p for _, p in libs] + OWN_R_PACKAGES
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "--extra-packages", ":".join(sorted(set(packages))),
           "-M", manifest, "-I", FRAMEWORK_RES, "-J", r_dir, "-F", apk]
    if os.path.isdir(app_res):
        cmd += ["-S", app_res]
    for res, _ in libs:
        cmd += ["-S", res]
    if os.path.isdir(app_assets):
        cmd += ["-A", app_assets]
    done = subprocess.run(cmd)
    if done.returncode:
        sys.exit("aapt failed")
    return apk


def write_test_config(apk):
    folder = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % manifest)
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_custom_package=%s\n" % APP_PACKAGE)


def main():
    unpack_classes(os.path.join(target, "aar"), os.path.join(target, "classes"))
    unpack_classes(os.path.join(target, "aar-test"), os.path.join(target, "test-classes"))
    apk = run_aapt(sorted(glob.glob(os.path.join(target, "aar", "*.aar"))))
    write_test_config(apk)


main()
