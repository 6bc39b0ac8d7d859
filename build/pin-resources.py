#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml: each resource that R defines and that an app.ids class
numbers is pinned to that number, so that the constant and R agree.
Also writes app.ids.LayoutIds, one constant a layout in res/layout, valued from R.
Run from the project's root after a build has made R: python3 build/pin-resources.py"""
import glob, os, re

IDS = 'src/main/java/app/ids/'
TYPES = {'StringResources': 'string', 'ViewIds': 'id', 'DimenIds': 'dimen', 'Dimens': 'fraction',
         'Drawables': 'drawable', 'ArrayIds': 'array', 'BoolIds': 'bool', 'Integers': 'integer',
         'Ids': 'menu', 'Trackers': 'xml'}

defined = {}
r_java = open('target/generated-sources/r/com/fenvotor/android/R.java').read()
for m in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', r_java, re.S):
    defined[m.group(1)] = set(re.findall(r'public static final int (\w+)=', m.group(2)))

entries = []
for cls, rtype in TYPES.items():
    text = open(IDS + cls + '.java').read()
    for name, value in re.findall(r'\b(\w+)\s*=\s*(\d{10})\s*;', text):
        if name in defined.get(rtype, ()):
            entries.append((rtype, name, int(value)))

# R names a resource whose name has dots (Section_Label_About.Section.Links) with underscores.
dotted = {}
for path in glob.glob('src/main/res/values/*.xml'):
    for name in re.findall(r' name="([\w]+\.[\w.]+)"', open(path).read()):
        dotted[name.replace('.', '_')] = name
entries = [(rtype, dotted.get(name, name), value) for rtype, name, value in entries]

with open('src/main/res/values/public.xml', 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Made by build/pin-resources.py: the app.ids numbers of the resources defined. -->\n<resources>\n')
    for rtype, name, value in sorted(entries, key=lambda e: e[2]):
        out.write(f'    <public type="{rtype}" name="{name}" id="0x{value:08x}" />\n')
    out.write('</resources>\n')
# An id that only a layout declares must be a values resource too, or aapt rejects its public entry.
with open('src/main/res/values/ids.xml', 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Made by build/pin-resources.py: the ids pinned in public.xml. -->\n<resources>\n')
    for rtype, name, value in sorted(entries, key=lambda e: e[1]):
        if rtype == 'id':
            out.write(f'    <item type="id" name="{name}" />\n')
    out.write('</resources>\n')
layouts = sorted(os.path.basename(p)[:-4] for p in glob.glob('src/main/res/layout/*.xml'))
with open(IDS + 'LayoutIds.java', 'w') as out:
    out.write('package app.ids;\n\nimport com.fenvotor.android.R;\n\n/** The ids of the app\'s layouts, as aapt numbers them in R. */\npublic final class LayoutIds {\n')
    for name in layouts:
        out.write(f'    public static final int {name} = R.layout.{name};\n')
    out.write('}\n')
print(len(entries), 'resources pinned')
