#!/usr/bin/env python3
"""Android steps that Maven has no plugin for (run by exec-maven-plugin in generate-sources).

1. Unpacks each AAR that maven-dependency-plugin copied to target/aars/{main,test}: its classes.jar and
   libs/*.jar go into target/classes (test-scope ones into target/test-classes), its res/ is rewritten
   for aapt v1 into target/aar-res/<aar>.
2. Builds an API 34 framework resource apk from android-all 14 (Debian's framework-res.apk is API 29).
3. Runs aapt: R.java for the app package, the project's packages and every AAR package, and the
   resources apk that Robolectric loads (named in test_config.properties).

Usage: android_build.py <app package> <colon-separated extra R packages>
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.getcwd()
TARGET = os.path.join(BASE, "target")
APP_PACKAGE = sys.argv[1]
EXTRA_PACKAGES = [p for p in sys.argv[2].split(":") if p]
RES = os.path.join(BASE, "src/main/res")
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
ASSETS = os.path.join(BASE, "src/main/assets")
JAVA = os.path.join(BASE, "src/main/java")


def unpack_classes(aar, dest):
    with zipfile.ZipFile(aar) as z:
        for name in z.namelist():
            if name == "classes.jar" or (name.startswith("libs/") and name.endswith(".jar")):
                with z.open(name) as jar_file:
                    data = jar_file.read()
                tmp = os.path.join(TARGET, "tmp.jar")
                with open(tmp, "wb") as f:
                    f.write(data)
                with zipfile.ZipFile(tmp) as jar:
                    for entry in jar.namelist():
                        if entry.endswith("/") or (entry.startswith("META-INF/") and not entry.startswith("META-INF/services/")
                                                   and not entry.endswith(".kotlin_module")):
                            continue
                        jar.extract(entry, dest)
                os.remove(tmp)


def aar_package(z):
    manifest = z.read("AndroidManifest.xml").decode("utf-8")
    return re.search(r'package="([^"]+)"', manifest).group(1)


def percent_dimens(text):
    return re.findall(r'<dimen name="([^"]+)">-?[0-9.]+%</dimen>', text)


def rewrite_values(text, macros):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", text)
    text = re.sub(r"<macro name=\"[^\"]+\">[^<]*</macro>", "", text)
    text = re.sub(r'<dimen name="([^"]+)">(-?[0-9.]+%)</dimen>', r'<item name="\1" type="fraction">\2</item>', text)
    return inline_macros(text, macros)


def inline_macros(text, macros):
    for name in macros.get("@fractions", ()):
        text = text.replace("@dimen/%s<" % name, "@fraction/%s<" % name).replace('@dimen/%s"' % name, '@fraction/%s"' % name)
    if macros:
        text = re.sub(r"@macro/([A-Za-z0-9_.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
    return text


def unpack_aars():
    """Returns the res dirs and packages of the AARs."""
    res_dirs, packages = [], []
    stamp_dir = os.path.join(TARGET, "aar-stamps")
    os.makedirs(stamp_dir, exist_ok=True)
    main_aars = sorted(glob.glob(os.path.join(TARGET, "aars/main/*.aar")))
    main_names = {os.path.basename(a) for a in main_aars}
    test_aars = [a for a in sorted(glob.glob(os.path.join(TARGET, "aars/test/*.aar")))
                 if os.path.basename(a) not in main_names]
    for scope, aars, dest in (("main", main_aars, os.path.join(TARGET, "classes")),
                              ("test", test_aars, os.path.join(TARGET, "test-classes"))):
        for aar in aars:
            name = os.path.basename(aar)[:-4]
            stamp = os.path.join(stamp_dir, scope + "-" + name + ".v2")
            if not os.path.exists(stamp) or not os.path.exists(dest):
                os.makedirs(dest, exist_ok=True)
                unpack_classes(aar, dest)
                open(stamp, "w").close()
            with zipfile.ZipFile(aar) as z:
                packages.append(aar_package(z))
                res_files = [n for n in z.namelist() if n.startswith("res/") and not n.endswith("/")]
                if not res_files:
                    continue
                out = os.path.join(TARGET, "aar-res", name)
                res_dirs.append(out)
                if os.path.exists(out):
                    continue
                macros = {}
                for n in res_files:
                    if n.startswith("res/values") and n.endswith(".xml"):
                        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', z.read(n).decode("utf-8")):
                            macros[m.group(1)] = m.group(2).strip()
                        macros.setdefault("@fractions", []).extend(percent_dimens(z.read(n).decode("utf-8")))
                for n in res_files:
                    target_file = os.path.join(out, n[4:])
                    os.makedirs(os.path.dirname(target_file), exist_ok=True)
                    data = z.read(n)
                    if n.endswith(".xml"):
                        text = data.decode("utf-8")
                        text = rewrite_values(text, macros) if n.startswith("res/values") else inline_macros(text, macros)
                        data = text.encode("utf-8")
                    with open(target_file, "wb") as f:
                        f.write(data)
    return res_dirs, sorted(set(packages))


def framework_apk():
    apk = os.path.join(TARGET, "framework/framework-res-34.apk")
    if os.path.exists(apk):
        return apk
    work = os.path.join(TARGET, "framework/res34")
    os.makedirs(work, exist_ok=True)
    with zipfile.ZipFile(os.path.join(TARGET, "framework/android-all-14.jar")) as z:
        for n in ("resources.arsc", "AndroidManifest.xml"):
            z.extract(n, work)
    subprocess.run(["jar", "--create", "--no-manifest", "--file", apk, "-C", work, "resources.arsc",
                    "-C", work, "AndroidManifest.xml"], check=True)
    return apk


def declared_ids(res_dirs):
    """Every id that a layout, menu or values file or the Java/Kotlin code names, declared once, so that
    aapt v1 accepts forward references and the code's R.id names exist."""
    ids = set()
    for d in res_dirs:
        for path in glob.glob(os.path.join(d, "**/*.xml"), recursive=True):
            with open(path, encoding="utf-8", errors="replace") as f:
                ids.update(re.findall(r"@\+?id/([A-Za-z0-9_.]+)", f.read()))
    for path in glob.glob(os.path.join(JAVA, "**/*.*"), recursive=True):
        if path.endswith((".kt", ".java")):
            with open(path, encoding="utf-8", errors="replace") as f:
                ids.update(re.findall(r"\bR\.id\.([A-Za-z0-9_]+)", f.read()))
    ids.discard("")
    out = os.path.join(TARGET, "generated-res/values")
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, "generated_ids.xml"), "w") as f:
        f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
        for i in sorted(ids):
            f.write('    <item type="id" name="%s"/>\n' % i)
        f.write("</resources>\n")
    return os.path.dirname(out)


def main():
    res_dirs, packages = unpack_aars()
    own = [RES] if os.path.isdir(RES) else []
    generated = declared_ids(own + res_dirs)
    apk = framework_apk()
    r_dir = os.path.join(TARGET, "generated-sources/r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    os.makedirs(os.path.join(TARGET, "aapt"), exist_ok=True)
    resources_ap = os.path.join(TARGET, "aapt/resources.ap_")
    extra = [p for p in EXTRA_PACKAGES + packages if p != APP_PACKAGE]
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST]
    for d in own + [generated] + res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    cmd += ["-I", apk, "--custom-package", APP_PACKAGE, "--extra-packages", ":".join(extra),
            "-J", r_dir, "-F", resources_ap]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit(result.returncode)
    config_dir = os.path.join(TARGET, "test-classes/com/android/tools")
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % resources_ap)


if __name__ == "__main__":
    main()
