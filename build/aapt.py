#!/usr/bin/env python3
"""Builds R.java and the resource package with Debian's aapt, keeping the ids that
src/main/java/net/elnora/nice/R.java lists.

Pass 1 lists the resources that res/ defines; each one that this R.java names gets its id
there through a public.xml; pass 2 writes target/generated-sources/r and target/nice.ap_.
Usage: aapt.py FRAMEWORK_RES_APK
"""
import os, re, subprocess, sys

ID_TABLE = "src/main/java/net/elnora/nice/R.java"
PIN = "target/res-pin/values"

def ids(path):
    table, kind = {}, None
    for line in open(path, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+)=(0x[0-9a-f]+);", line)
        if m and kind != "styleable":
            table[(kind, m.group(1))] = m.group(2)
    return table

def aapt(framework, out, apk=None):
    cmd = ["aapt", "package", "-f", "-m", "-J", out, "-M", "src/main/AndroidManifest.xml",
           "-S", "target/res-pin", "-S", "src/main/res", "--auto-add-overlay", "-I", framework]
    if apk:
        cmd += ["-F", apk]
    os.makedirs(out, exist_ok=True)
    subprocess.run(cmd, check=True)

pinned = ids(ID_TABLE)
os.makedirs(PIN, exist_ok=True)
with open(PIN + "/ids.xml", "w") as f:
    f.write("<resources>\n")
    for kind, name in sorted(k for k in pinned if k[0] == "id"):
        f.write('\t<item type="id" name="%s"/>\n' % name)
    f.write("</resources>\n")
open(PIN + "/public.xml", "w").write("<resources/>\n")
aapt(sys.argv[1], "target/aapt-pass1")
defined = ids("target/aapt-pass1/net/elnora/nice/R.java")
with open(PIN + "/public.xml", "w") as f:
    f.write("<resources>\n")
    for kind, name in sorted(k for k in defined if k in pinned):
        f.write('\t<public type="%s" name="%s" id="%s"/>\n' % (kind, name, pinned[(kind, name)]))
    f.write("</resources>\n")
aapt(sys.argv[1], "target/generated-sources/r", "target/nice.ap_")
