#!/usr/bin/env python3
"""Unpacks each AAR in TARGET/aars into TARGET/unpacked/NAME, merges every classes.jar and libs/*.jar
into TARGET/aar-classes.jar, and writes TARGET/aapt-args.txt: the res folders and the packages that
aapt generates R classes for."""
import os, re, sys, zipfile

target = sys.argv[1]
aars, unpacked = os.path.join(target, "aars"), os.path.join(target, "unpacked")
res_dirs, packages, jars = [], [], []
for name in sorted(os.listdir(aars)):
    if not name.endswith(".aar"):
        continue
    dest = os.path.join(unpacked, name[:-4])
    with zipfile.ZipFile(os.path.join(aars, name)) as z:
        z.extractall(dest)
    jars.append(os.path.join(dest, "classes.jar"))
    libs = os.path.join(dest, "libs")
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith(".jar")]
    res = os.path.join(dest, "res")
    if os.path.isdir(res) and os.listdir(res):
        res_dirs.append(res)
        manifest = open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8").read()
        package = re.search(r'package="([^"]+)"', manifest).group(1)
        # androidx.cardview.R is committed with fixed ids; it is not generated.
        if package != "androidx.cardview" and package not in packages:
            packages.append(package)

seen = set()
with zipfile.ZipFile(os.path.join(target, "aar-classes.jar"), "w", zipfile.ZIP_DEFLATED) as out:
    for jar in jars:
        if not os.path.isfile(jar):
            continue
        with zipfile.ZipFile(jar) as z:
            for entry in z.infolist():
                if entry.is_dir() or entry.filename in seen or entry.filename.startswith("META-INF/MANIFEST"):
                    continue
                seen.add(entry.filename)
                out.writestr(entry, z.read(entry.filename))

with open(os.path.join(target, "aapt-args.txt"), "w") as f:
    f.write(" ".join("-S " + d for d in res_dirs) + "\n")
    f.write(":".join(packages) + "\n")
