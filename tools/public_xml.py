#!/usr/bin/env python3
"""Writes OUT/values/public.xml so that aapt gives each resource defined under src/main/res
the number that R.java holds for it (usage: public_xml.py R.java RES OUT)."""
import os, re, sys

r_java, res, out = sys.argv[1:4]
numbers = {}
kind = None
for line in open(r_java, encoding="utf-8"):
    m = re.search(r"class (\w+)", line)
    if m:
        kind = m.group(1)
    m = re.search(r"int (\w+)\s*=\s*(0x7f[0-9a-f]{6})", line)
    if m and kind != "styleable":
        numbers[(kind, m.group(1))] = m.group(2)

defined = set()
value_tag = re.compile(r'<(string|color|dimen|style|attr|string-array|integer-array|array|item)\b([^>]*)>')
for folder in os.listdir(res):
    kind = folder.split("-")[0]
    for name in os.listdir(os.path.join(res, folder)):
        path = os.path.join(res, folder, name)
        if kind != "values":
            defined.add((kind, name.split(".")[0], name.split(".")[0]))
            continue
        for tag, attrs in value_tag.findall(open(path, encoding="utf-8").read()):
            m = re.search(r'\bname="([^"]+)"', attrs)
            t = re.search(r'\btype="([^"]+)"', attrs)
            if tag == "item" and not t:
                continue
            if m:
                value_kind = t.group(1) if t else {"string-array": "array", "integer-array": "array"}.get(tag, tag)
                defined.add((value_kind, m.group(1).replace(".", "_"), m.group(1)))

os.makedirs(os.path.join(out, "values"), exist_ok=True)
with open(os.path.join(out, "values", "public.xml"), "w", encoding="utf-8") as f:
    f.write("<resources>\n")
    for kind, rname, name in sorted(defined):
        if (kind, rname) in numbers:
            f.write('<public type="%s" name="%s" id="%s"/>\n' % (kind, name, numbers[(kind, rname)]))
    f.write("</resources>\n")
