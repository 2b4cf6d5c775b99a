#!/usr/bin/env python3
"""Resolve Android (AAR / Kotlin-multiplatform) dependencies the way Gradle would, and write them into pom.xml
as a flat, fully pinned list.

Why: androidx / Koin / JetBrains POMs are not usable by Maven as they come:
  * members of an androidx "atomic group" pin each other with exact ranges ([1.8.2,1.8.2]) -> Maven fails with
    "Could not resolve version conflict";
  * many POMs name AAR-only artifacts without <type>aar</type> -> Maven looks for a .jar that does not exist;
  * Kotlin-multiplatform root POMs (koin-compose, org.jetbrains.compose.*) lead Maven to the *desktop* variant
    (skiko, ...) instead of the Android one; only Gradle module metadata (.module) says which variant is Android.
So this script reads the .module files (falling back to the POM), picks the Android (else JVM) runtime variant,
follows "available-at" redirects, takes the highest requested version of each module (Gradle's rule) and
applies BOM / dependencyConstraints. The result goes between the GENERATED markers in pom.xml, every entry
with a *:* exclusion so Maven does no resolution of its own there. Plain Maven-built jars (no .module, packaging
jar) are listed without exclusion and Maven resolves their subtree as usual.

Usage: python3 tools/android-deps.py            (reads tools/android-deps.txt, rewrites pom.xml)
Run it again only when tools/android-deps.txt changes. Needs network access to Maven Central (or a filled ~/.m2).
"""
import json, os, re, sys, urllib.request, xml.etree.ElementTree as ET
from collections import defaultdict

HERE = os.path.dirname(os.path.abspath(__file__))
ROOT = os.path.dirname(HERE)
CENTRAL = os.environ.get('MAVEN_CENTRAL', 'https://repo.maven.apache.org/maven2')
M2 = os.path.expanduser('~/.m2/repository')
CACHE = os.path.join(HERE, '.cache')

def path_of(g, a, v, name):
    return f"{g.replace('.', '/')}/{a}/{v}/{name}"

_mem = {}
def fetch(rel):
    """Return text of a repository file or None (404)."""
    if rel in _mem: return _mem[rel]
    txt = None
    for base in (M2, CACHE):
        p = os.path.join(base, rel)
        if os.path.isfile(p):
            txt = open(p, encoding='utf-8').read(); break
    if txt is None:
        miss = os.path.join(CACHE, rel + '.missing')
        if os.path.exists(miss):
            _mem[rel] = None; return None
        try:
            with urllib.request.urlopen(f'{CENTRAL}/{rel}', timeout=60) as r:
                txt = r.read().decode('utf-8')
            os.makedirs(os.path.dirname(os.path.join(CACHE, rel)), exist_ok=True)
            open(os.path.join(CACHE, rel), 'w', encoding='utf-8').write(txt)
        except urllib.error.HTTPError as e:
            if e.code != 404: raise
            os.makedirs(os.path.dirname(miss), exist_ok=True); open(miss, 'w').close()
    _mem[rel] = txt
    return txt

# ---------- versions ----------
QUAL = {'snapshot': 0, 'dev': 1, 'alpha': 2, 'a': 2, 'beta': 3, 'b': 3, 'milestone': 4, 'm': 4, 'rc': 5, 'cr': 5}
def vkey(v):
    parts = re.findall(r'\d+|[A-Za-z]+', v)
    key = []
    for p in parts:
        if p.isdigit(): key.append((2, int(p), ''))
        else: key.append((1, QUAL.get(p.lower(), 6 if p.lower() not in ('final', 'ga', 'release') else 9), p.lower()))
    return key + [(1.5, 0, '')]   # release (no qualifier) sorts above 1.0-rc1 but below 1.0.1
def vmax(*vs):
    vs = [v for v in vs if v]
    return max(vs, key=vkey) if vs else None

def norm_range(v):
    """'[1.2.3]' / '[1.2.3,1.2.3]' / '[1.0,2.0)' -> a concrete version (lower bound / exact)."""
    if not v: return v
    v = v.strip()
    if v[0] in '[(':
        inner = v[1:-1].split(',')
        lo = inner[0].strip()
        if lo: return lo
        return inner[1].strip()
    return v

# ---------- POM ----------
NS = '{http://maven.apache.org/POM/4.0.0}'
def parse_pom(g, a, v):
    txt = fetch(path_of(g, a, v, f'{a}-{v}.pom'))
    if txt is None: return None
    root = ET.fromstring(txt.encode('utf-8'))
    def t(el, tag, d=''):
        x = el.find(NS + tag)
        return x.text.strip() if x is not None and x.text else d
    props = {'project.version': v, 'version': v, 'project.groupId': g}
    pe = root.find(NS + 'properties')
    if pe is not None:
        for c in pe: props[c.tag.replace(NS, '')] = (c.text or '').strip()
    sub = lambda s: re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s)
    info = {'packaging': t(root, 'packaging', 'jar'), 'deps': [], 'managed': [], 'parent': root.find(NS + 'parent') is not None,
            'gradle': 'published-with-gradle-metadata' in txt}
    dm = root.find(NS + 'dependencyManagement')
    if dm is not None:
        for d in dm.iter(NS + 'dependency'):
            info['managed'].append((sub(t(d, 'groupId')), sub(t(d, 'artifactId')), norm_range(sub(t(d, 'version'))),
                                    t(d, 'type', 'jar'), t(d, 'scope', 'compile')))
    ds = root.find(NS + 'dependencies')
    if ds is not None:
        for d in ds.findall(NS + 'dependency'):
            if t(d, 'optional') == 'true': continue
            info['deps'].append((sub(t(d, 'groupId')), sub(t(d, 'artifactId')), norm_range(sub(t(d, 'version'))),
                                 t(d, 'type', 'jar'), t(d, 'scope', 'compile')))
    return info

# ---------- Gradle module metadata ----------
def pick_variant(mod, want_platform=False):
    best, best_score = None, -1
    for var in mod.get('variants', []):
        at = var.get('attributes', {})
        cat = at.get('org.gradle.category')
        if want_platform:
            if cat == 'platform' and at.get('org.gradle.usage') in ('java-runtime', 'java-api'):
                s = 2 if at.get('org.gradle.usage') == 'java-runtime' else 1
                if s > best_score: best, best_score = var, s
            continue
        if cat != 'library' or at.get('org.gradle.usage') != 'java-runtime': continue
        if at.get('org.gradle.docstype'): continue
        if at.get('com.android.build.api.attributes.BuildTypeAttr', 'release') != 'release': continue
        pt = at.get('org.jetbrains.kotlin.platform.type')
        env = at.get('org.gradle.jvm.environment')
        s = {'androidJvm': 30, 'jvm': 20, None: 10}.get(pt, -1)
        if env == 'android': s += 5
        if s > best_score: best, best_score = var, s
    return best

def load_module(g, a, v):
    txt = fetch(path_of(g, a, v, f'{a}-{v}.module'))
    return json.loads(txt) if txt else None

def dep_version(dv):
    if not dv: return None, False
    if 'strictly' in dv: return norm_range(dv['strictly']), True
    return norm_range(dv.get('requires') or dv.get('prefers')), False

class Node:
    """What one module version contributes: the file to use, its dependencies, constraints, redirect."""
    def __init__(self): self.file_ext = None; self.deps = []; self.constraints = []; self.redirect = None; self.kind = None; self.platforms = []

_nodes = {}
def node(g, a, v):
    k = (g, a, v)
    if k in _nodes: return _nodes[k]
    n = Node()
    mod = load_module(g, a, v)
    if mod:
        n.kind = 'gmm'
        var = pick_variant(mod)
        if var is None:
            sys.exit(f'no usable variant in {g}:{a}:{v}')
        if 'available-at' in var:
            aa = var['available-at']; n.redirect = (aa['group'], aa['module'], aa['version'])
        for f in var.get('files', []):
            if f['name'].endswith('.aar'): n.file_ext = 'aar'
            elif f['name'].endswith('.jar') and n.file_ext is None: n.file_ext = 'jar'
        for d in var.get('dependencies', []):
            ver, strict = dep_version(d.get('version'))
            if d.get('attributes', {}).get('org.gradle.category') in ('platform', 'enforced-platform'):
                n.platforms.append((d['group'], d['module'], ver)); continue
            n.deps.append((d['group'], d['module'], ver))
        for c in var.get('dependencyConstraints', []):
            ver, _ = dep_version(c.get('version'))
            if ver: n.constraints.append((c['group'], c['module'], ver))
    else:
        pom = parse_pom(g, a, v)
        if pom is None: sys.exit(f'not found: {g}:{a}:{v}')
        if pom['packaging'] in ('aar',):
            n.kind = 'pom-aar'; n.file_ext = 'aar'
            for (dg, da, dv, dt, sc) in pom['deps']:
                if sc in ('compile', 'runtime') and dv: n.deps.append((dg, da, dv))
        else:
            n.kind = 'maven'; n.file_ext = 'jar' if pom['packaging'] in ('jar', 'bundle') else pom['packaging']
    _nodes[k] = n
    return n

def bom_constraints(g, a, v):
    mod = load_module(g, a, v)
    out = []
    if mod:
        var = pick_variant(mod, want_platform=True)
        if var:
            for c in var.get('dependencyConstraints', []):
                ver, _ = dep_version(c.get('version'))
                if ver: out.append((c['group'], c['module'], ver))
            return out
    pom = parse_pom(g, a, v)
    for (mg, ma, mv, mt, ms) in (pom['managed'] if pom else []):
        if ms == 'import' and mt == 'pom': out += bom_constraints(mg, ma, mv)
        elif mv: out.append((mg, ma, mv))
    return out

def resolve(seeds, boms):
    """seeds: list of (g, a, v or None). Returns {(g,a): (version, node)} of the reachable graph."""
    constraints = defaultdict(set)
    for b in boms:
        for g, a, v in bom_constraints(*b): constraints[(g, a)].add(v)
    seeds = [(g, a, v or vmax(*constraints.get((g, a), ()))) for g, a, v in seeds]
    for g, a, v in seeds:
        if not v: sys.exit(f'no version for {g}:{a}')
    selected = {}
    for _ in range(50):                     # fixpoint: versions only go up
        requested = defaultdict(set)
        seen_c = defaultdict(set, {k: set(s) for k, s in constraints.items()})
        stack = list(seeds); visited = set(); reach = set()
        for g, a, v in seeds: requested[(g, a)].add(v)
        while stack:
            g, a, _v = stack.pop()
            ga = (g, a)
            ver = vmax(selected.get(ga), *requested[ga], *(seen_c[ga] if requested[ga] else ()))
            if (g, a, ver) in visited: continue
            visited.add((g, a, ver)); reach.add(ga)
            n = node(g, a, ver)
            for pg, pa, pv in n.platforms:
                for cg, ca, cv in bom_constraints(pg, pa, pv): seen_c[(cg, ca)].add(cv)
            for cg, ca, cv in n.constraints: seen_c[(cg, ca)].add(cv)
            targets = list(n.deps) + ([n.redirect] if n.redirect else [])
            for dg, da, dv in targets:
                if (dg, da) in SKIP: continue
                if dv is None:
                    dv = vmax(*seen_c.get((dg, da), ()))
                    if dv is None: sys.exit(f'{g}:{a}:{ver} -> {dg}:{da} without version')
                requested[(dg, da)].add(dv)
                stack.append((dg, da, dv))
        new = {ga: vmax(selected.get(ga), *requested[ga], *(seen_c[ga])) for ga in reach}
        if new == selected:
            break
        selected = new
    # final reachability with the selected versions only (drops edges of evicted versions)
    out = {}
    stack = [(g, a) for g, a, _ in seeds]
    while stack:
        ga = stack.pop()
        if ga in out: continue
        n = node(ga[0], ga[1], selected[ga]); out[ga] = (selected[ga], n)
        if n.kind == 'maven': continue          # Maven resolves below a plain jar itself
        for dg, da, _ in list(n.deps) + ([n.redirect] if n.redirect else []):
            if (dg, da) not in SKIP: stack.append((dg, da))
    return out

SKIP = set()   # "skip G:A" lines: transitive modules the registry does not serve

def main():
    seeds_main, seeds_test, boms = [], [], []
    for line in open(os.path.join(HERE, 'android-deps.txt')):
        line = line.split('#')[0].strip()
        if not line: continue
        kind, coord = line.split()
        p = coord.split(':'); g, a, v = p[0], p[1], (p[2] if len(p) > 2 else None)
        if kind == 'skip': SKIP.add((g, a)); continue
        {'main': seeds_main, 'test': seeds_test, 'bom': boms}[kind].append((g, a, v))
    both = resolve(seeds_main + seeds_test, boms)
    main_only = resolve(seeds_main, boms)
    lines = []
    for (g, a), (v, n) in sorted(both.items()):
        if n.file_ext is None: continue        # KMP root module: its Android variant lives in another module
        scope = 'compile' if (g, a) in main_only else 'test'
        typ = '' if n.file_ext == 'jar' else f'<type>{n.file_ext}</type>'
        excl = '' if n.kind == 'maven' else '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>'
        lines.append(f'    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{typ}'
                     f'<scope>{scope}</scope>{excl}</dependency>')
    pom_path = os.path.join(ROOT, 'pom.xml')
    pom = open(pom_path).read()
    begin, end = '    <!-- BEGIN GENERATED by tools/android-deps.py -->\n', '    <!-- END GENERATED -->'
    i, j = pom.index(begin) + len(begin), pom.index(end)
    pom = pom[:i] + '\n'.join(lines) + '\n' + pom[j:]
    open(pom_path, 'w').write(pom)
    na = sum(1 for l in lines if '<type>aar</type>' in l)
    print(f'{len(lines)} dependencies written ({na} AARs, {sum(1 for l in lines if "<scope>test" in l)} test-only)')
    for (g, a), (v, n) in sorted(both.items()):
        if n.kind == 'maven': print('  plain Maven jar (transitives left to Maven):', f'{g}:{a}:{v}')

if __name__ == '__main__':
    main()
