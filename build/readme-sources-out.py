#!/usr/bin/env python3
"""Rewrites README.md's table of the sources out of the build: the reason written on a kept line of
excluded-sources.txt, else the first errors each source gave in build/fixpoint.py's logs."""
import glob, re, os, collections
root = os.getcwd()
lines = [l.strip() for l in open('excluded-sources.txt') if l.strip() and not l.startswith('#')]
ex = [l.split('#')[0].strip() for l in lines]
manual = {l.split('#')[0].strip(): l.split('#', 1)[1].strip() for l in lines if '#' in l}
why = collections.OrderedDict()
logs = sorted(glob.glob('target/fixpoint-iter*.log'), key=lambda p: int(re.search(r'iter(\d+)', p).group(1)))
pre = root + '/target/app-sources/'
for log in logs:
    lines = open(log).read().splitlines()
    seen_in_log = {}
    for i, l in enumerate(lines):
        m = re.match(r'\[ERROR\] (?:file://)?' + re.escape(pre) + r'(\S+?\.(?:kt|java))[:\[][^ ]* (.*)', l)
        if not m: continue
        f, msg = m.group(1), m.group(2).strip()
        if f in why and f not in seen_in_log: continue   # keep the reasons of the iteration that took it out
        seen_in_log[f] = 1
        if msg.startswith('cannot find symbol') and i + 1 < len(lines):
            s = re.search(r'symbol:\s+(?:class|variable|method)?\s*(\S+)', lines[i + 1])
            loc = re.search(r'location:\s+(?:package|class)?\s*(\S+)', lines[i + 2]) if i + 2 < len(lines) else None
            msg = 'missing ' + (s.group(1) if s else '?') + (' in ' + loc.group(1) if loc and 'package' in lines[i + 2] else '')
        msg = re.sub(r"Unresolved reference '([^']+)'\.?", r'unresolved \1', msg)
        msg = msg.replace('package ', 'package ').rstrip('.')
        why.setdefault(f, [])
        if msg not in why[f] and len(why[f]) < 3:
            why[f].append(msg)
rows = ['| source | why it is out |', '|---|---|']
for f in ex:
    rows.append('| `%s` | %s |' % (f, (manual.get(f) or '; '.join(why.get(f, ['needs an excluded class']))).replace('|', '\\|')))
readme = open('README.md').read()
start = readme.index('| source | why it is out |') if '| source | why it is out |' in readme else readme.index('SOURCES_OUT')
open('README.md', 'w').write(readme[:start] + '\n'.join(rows) + '\n')
print(len(ex), 'rows')
