#!/usr/bin/env python3
"""Grows excluded-sources.txt until `mvn -o compile` passes: each source with an error goes out.
Run from the project's root: python3 build/fixpoint.py [--reset]. --reset starts from an empty list
(so sources that now compile come back in), keeping the section after MARK as it is.
Each iteration's Maven output: target/fixpoint-iterN.log; build/readme-sources-out.py reads them."""
import re, subprocess, sys, os
root = os.getcwd()
os.chdir(root)
ex_path = 'excluded-sources.txt'
MARK = '# Kept out on purpose (the README says why):'
def split():
    text = open(ex_path).read().split(MARK)
    paths = lambda t: [l.split('#')[0].strip() for l in t.splitlines() if l.strip() and not l.startswith('#')]
    return paths(text[0]), paths(text[1]) if len(text) > 1 else []
def load():
    grown, kept = split()
    return grown + kept
def save(grown):
    _, kept = split()
    body = '\n'.join(sorted(set(grown) - set(kept))) + '\n'
    if kept: body += MARK + '\n' + open(ex_path).read().split(MARK)[1].lstrip('\n')
    open(ex_path, 'w').write(body)
if '--reset' in sys.argv:
    save([])
it = 0
while True:
    it += 1
    r = subprocess.run(['mvn', '-B', '-o', 'compile'], capture_output=True, text=True)
    out = r.stdout + r.stderr
    open(f'{root}/target/fixpoint-iter{it}.log', 'w').write(out)
    bad = set()
    for m in re.finditer(r'(?:file://|\[ERROR\] )(' + root + '/target/app-sources/[^:\s]+\.(?:kt|java))', out):
        bad.add(m.group(1).split('/target/app-sources/')[1])
    ex = load()
    if r.returncode == 0:
        print('clean after', it, 'iterations;', len(ex), 'excluded'); break
    if not bad:
        print('failed with no file errors; see', f'{root}/target/fixpoint-iter{it}.log'); sys.exit(1)
    new = sorted(set(ex) | bad)
    save(new)
    print('iteration', it, 'excluded', len(bad), 'more; total', len(new), flush=True)
