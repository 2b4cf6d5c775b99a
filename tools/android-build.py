#!/usr/bin/env python3
"""Android steps of the Maven build (run by maven-antrun-plugin in phase generate-sources), after
maven-dependency-plugin:copy-dependencies has copied the AARs: main (compile/runtime scope) ones to target/aar/main/,
test-only ones to target/aar/test/.

  0. puts the classes of every AAR (classes.jar and libs/*.jar inside it) into target/classes (main AARs) or
     target/test-classes (test-only AARs): Maven puts those two folders on the class paths it hands to kotlinc,
     javac and surefire, and it puts no AAR on any class path; and unpacks res/, R.txt, AndroidManifest.xml of
     each AAR under target/aar/res/<aar>/ (skipped when the set of AARs has not changed since the last run);
  1. copies each AAR's res/ without the folders whose qualifier is -v30 or higher (the API-29 framework-res.apk
     that aapt links against cannot resolve attributes added later), under target/android/libres/;
  2. aapt package: the app's res first (it wins), then the libraries; writes target/android/resources.ap_
     (compiled resources.arsc + binary AndroidManifest.xml + src/main/assets) and the R.txt of the whole table;
  3. checks that every id in the hand-written R.java files equals the id aapt gave: a first aapt pass lists the
     resources, then res/values/public.xml (generated from those R.java files, for the names that exist) pins them;
  4. writes an R.java for every library package (the package of its AndroidManifest.xml), with the fields that
     its R.txt names and the ids of this table, under target/generated-sources/android-r/ (compiled with main);
  5. writes target/generated-test-resources/com/android/tools/test_config.properties for Robolectric.

usage: android-build.py <basedir> <build-dir>
"""
import hashlib, io, os, re, shutil, subprocess, sys, zipfile

basedir, build = sys.argv[1], sys.argv[2]
AAPT = os.environ.get('AAPT', 'aapt')
FRAMEWORK = os.environ.get('ANDROID_FRAMEWORK_RES', '/usr/share/android-framework-res/framework-res.apk')
manifest = os.path.join(basedir, 'src/main/AndroidManifest.xml')
app_res = os.path.join(basedir, 'src/main/res')
app_assets = os.path.join(basedir, 'src/main/assets')
aar_root = os.path.join(build, 'aar/res')
out = os.path.join(build, 'android')
r_out = os.path.join(build, 'generated-sources/android-r')
cfg_out = os.path.join(build, 'generated-test-resources/com/android/tools')
# res folders with a -vNN qualifier above this are left out (none needed it here: newer android: attributes are
# stripped instead, see sanitize())
MAX_API = int(os.environ.get('ANDROID_RES_MAX_API', '999'))

def fail(msg):
    sys.exit('android-build: ' + msg)

# ---- 0. AAR classes onto the class paths, AAR resources unpacked ----
def aars(sub):
    d = os.path.join(build, 'aar', sub)
    return sorted(os.path.join(d, f) for f in os.listdir(d) if f.endswith('.aar')) if os.path.isdir(d) else []
main_aars, test_aars = aars('main'), aars('test')
classes_dir, test_classes_dir = os.path.join(build, 'classes'), os.path.join(build, 'test-classes')
stamp = os.path.join(build, 'aar', 'extracted.stamp')
digest = hashlib.sha256('\n'.join(f'{a} {os.path.getsize(a)}' for a in main_aars + test_aars).encode()).hexdigest()
if not (os.path.isfile(stamp) and open(stamp).read() == digest and os.path.isdir(classes_dir)):
    shutil.rmtree(aar_root, ignore_errors=True)
    seen, dups = {}, []
    for group, dest in ((main_aars, classes_dir), (test_aars, test_classes_dir)):
        for aar in group:
            name = os.path.basename(aar)[:-4]
            with zipfile.ZipFile(aar) as z:
                for entry in z.namelist():
                    if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                        with zipfile.ZipFile(io.BytesIO(z.read(entry))) as jar:
                            for e in jar.infolist():
                                if e.is_dir() or e.filename == 'META-INF/MANIFEST.MF': continue
                                if e.filename in seen and os.path.exists(os.path.join(dest, e.filename)):
                                    if e.filename.startswith('META-INF/services/'):   # merge service lists
                                        with open(os.path.join(dest, e.filename), 'ab') as f: f.write(b'\n' + jar.read(e))
                                    else:
                                        dups.append(f'{e.filename} ({seen[e.filename]}, {name})')
                                    continue
                                seen.setdefault(e.filename, name)
                                jar.extract(e, dest)
                    elif entry in ('R.txt', 'AndroidManifest.xml') or entry.startswith('res/'):
                        if not entry.endswith('/'): z.extract(entry, os.path.join(aar_root, name))
    if dups: print(f'android-build: {len(dups)} files in more than one AAR, first kept: ' + '; '.join(dups[:5]))
    open(stamp, 'w').write(digest)
    print(f'android-build: classes of {len(main_aars)} main AARs -> {classes_dir}, of {len(test_aars)} test-only AARs -> {test_classes_dir}')

for tool, path in (('aapt', shutil.which(AAPT)), ('framework-res.apk', FRAMEWORK if os.path.isfile(FRAMEWORK) else None)):
    if not path:
        fail(f'{tool} not found: apt-get install aapt android-framework-res')

def package_of(manifest_path):
    m = re.search(r'<manifest[^>]*?\bpackage="([^"]+)"', open(manifest_path, encoding='utf-8').read(), re.S)
    return m.group(1) if m else None

app_pkg = package_of(manifest)
shutil.rmtree(out, ignore_errors=True); shutil.rmtree(r_out, ignore_errors=True)
os.makedirs(out); os.makedirs(r_out); os.makedirs(cfg_out, exist_ok=True)

# ---- 1. library res folders ----
# aapt v1 links against the API-29 framework: android: attributes added later (android:lStar, ...) are unknown to it
dump = subprocess.run([AAPT, 'dump', 'resources', FRAMEWORK], capture_output=True, text=True).stdout
framework_attrs = set(re.findall(r'android:attr/(\w+)', dump))
stripped = {}
def sanitize(path, is_values):
    x = open(path, encoding='utf-8').read()
    unknown = lambda m: m.group(1) not in framework_attrs
    def drop(m):
        if m.group(1) in framework_attrs: return m.group(0)
        stripped[m.group(1)] = stripped.get(m.group(1), 0) + 1
        return ''
    if is_values:
        y = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', x)   # aapt2-only shorthand
        y = re.sub(r'<attr\s+name="android:(\w+)"\s*/>', drop, y)                       # in declare-styleable
        y = re.sub(r'<item\s+name="android:(\w+)"\s*>.*?</item>', drop, y, flags=re.S)  # in style
    else:
        y = re.sub(r'\s+android:(\w+)="[^"]*"', drop, x)                                  # attribute of an element
    if y != x: open(path, 'w', encoding='utf-8').write(y)
libs = []          # (package, res_dir or None, R.txt or None)
skipped = 0
for name in sorted(os.listdir(aar_root)) if os.path.isdir(aar_root) else []:
    d = os.path.join(aar_root, name)
    mf = os.path.join(d, 'AndroidManifest.xml')
    if not os.path.isfile(mf): continue
    pkg = package_of(mf)
    rtxt = os.path.join(d, 'R.txt')
    rtxt = rtxt if os.path.isfile(rtxt) and os.path.getsize(rtxt) > 0 else None
    res = os.path.join(d, 'res')
    dst = None
    if os.path.isdir(res) and os.listdir(res):
        dst = os.path.join(out, 'libres', name)
        for sub in os.listdir(res):
            m = re.search(r'-v(\d+)(?:-|$)', sub)
            if m and int(m.group(1)) > MAX_API:
                skipped += 1; continue
            shutil.copytree(os.path.join(res, sub), os.path.join(dst, sub))
            for f in os.listdir(os.path.join(dst, sub)):
                if f.endswith('.xml'): sanitize(os.path.join(dst, sub, f), sub == 'values' or sub.startswith('values-'))
        if not os.path.isdir(dst): dst = None
    if pkg and (dst or rtxt):
        libs.append((pkg, dst, rtxt))

# ---- 1b. manifest: the app's, plus what the libraries declare in <application> (startup InitializationProvider
#      and its meta-data, ...) and their <uses-permission>; ${applicationId} replaced, tools: attributes dropped ----
import copy, xml.etree.ElementTree as ET
A, T = 'http://schemas.android.com/apk/res/android', 'http://schemas.android.com/tools'
ET.register_namespace('android', A); ET.register_namespace('tools', T)
def clean(el):
    for e in el.iter():
        for k in [k for k in e.attrib if k.startswith('{' + T + '}')]: del e.attrib[k]
        for k, v in e.attrib.items(): e.attrib[k] = v.replace('${applicationId}', app_pkg)
    return el
app_tree = ET.parse(manifest); app_root = app_tree.getroot(); app_appl = app_root.find('application')
nm = lambda e: e.get('{%s}name' % A)
added = 0
for mf in [os.path.join(aar_root, name, 'AndroidManifest.xml') for name in sorted(os.listdir(aar_root)) if os.path.isdir(aar_root)] \
        + [os.path.join(basedir, 'stubs/AndroidManifest.xml')]:       # the stand-ins' components, as a library's
    if not os.path.isfile(mf): continue
    lib = ET.parse(mf).getroot()
    for perm in lib.findall('uses-permission') + lib.findall('permission'):
        if not any(nm(x) == nm(perm) for x in app_root.findall(perm.tag)):
            app_root.insert(0, clean(copy.deepcopy(perm))); added += 1
    lappl = lib.find('application')
    for child in (list(lappl) if lappl is not None else []):
        if child.get('{%s}node' % T) == 'remove': continue
        same = [x for x in app_appl if x.tag == child.tag and nm(x) == nm(child)]
        if not same:
            app_appl.append(clean(copy.deepcopy(child))); added += 1
        else:                       # same component (e.g. androidx.startup.InitializationProvider): merge children
            for sub in child:
                if not any(nm(y) == nm(sub) and y.tag == sub.tag for y in same[0]):
                    same[0].append(clean(copy.deepcopy(sub))); added += 1
def drop_removed(parent):     # the app's own tools:node="remove" entries, and its tools: attributes
    for e in list(parent):
        if e.get('{%s}node' % T) == 'remove': parent.remove(e)
        else: drop_removed(e)
drop_removed(app_root); clean(app_root)
manifest = os.path.join(out, 'AndroidManifest.xml')
app_tree.write(manifest, encoding='utf-8', xml_declaration=True)
print(f'android-build: merged manifest {manifest} ({added} elements from library manifests)')

# ---- hand-written R.java files (hex or decimal ids): (type, name) -> id ----
def java_fields(path):
    fields, cls = {}, None
    for line in open(path, encoding='utf-8'):
        m = re.search(r'class\s+(\w+)\s*\{', line)
        if m and m.group(1) != 'R': cls = m.group(1)
        m = re.search(r'static\s+(?:final\s+)?int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;', line)
        if m and cls and cls != 'styleable': fields[(cls, m.group(1))] = int(m.group(2), 0)
    return fields
hand_files = sorted(os.path.join(d, f) for root in ('src/main/java', 'stubs') for d, _, fs in os.walk(os.path.join(basedir, root))
                    for f in fs if f == 'R.java')
hand = {}
for f in hand_files:
    for k, v in java_fields(f).items():
        if hand.get(k, v) != v: fail(f'{k[0]}/{k[1]} has two ids in the hand-written R.java files')
        hand[k] = v
hand_pkgs = {re.search(r'^package\s+([\w.]+)', open(f, encoding='utf-8').read(), re.M).group(1) for f in hand_files}

# ---- 2. aapt: a first pass lists the resources, then public.xml pins the hand-written ids of those that exist ----
def aapt(res_dir, apk, tag):
    d = os.path.join(out, tag); os.makedirs(d)
    cmd = [AAPT, 'package', '-f', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-S', res_dir]
    for _, dst, _ in libs:
        if dst: cmd += ['-S', dst]
    cmd += ['-J', os.path.join(d, 'app-r')] + (['-F', apk] if apk else []); os.makedirs(os.path.join(d, 'app-r'))
    if os.path.isdir(app_assets): cmd += ['-A', app_assets]       # assets go into the apk Robolectric reads
    cmd += ['--output-text-symbols', d, '--min-sdk-version', '24', '--target-sdk-version', '35']
    open(os.path.join(out, f'aapt-command-{tag}.txt'), 'w').write(' '.join(cmd) + '\n')
    p = subprocess.run(cmd, capture_output=True, text=True)
    if p.returncode != 0:
        sys.stderr.write(p.stdout + p.stderr)
        fail(f'aapt failed (exit {p.returncode}); command in {out}/aapt-command-{tag}.txt')
    return p, os.path.join(d, 'R.txt')
def read_table(path):
    t = {}
    for line in open(path, encoding='utf-8'):
        jt, typ, name, val = line.rstrip('\n').split(' ', 3)
        t[(typ, name)] = (jt, val)
    return t
pinned_res = os.path.join(out, 'res')
shutil.copytree(app_res, pinned_res) if os.path.isdir(app_res) else os.makedirs(pinned_res)
_, first_txt = aapt(pinned_res, os.path.join(out, 'list', 'list.ap_'), 'list')
present = read_table(first_txt)
real_name = {}      # (type, java field name) -> resource name (R fields write '.' as '_')
for t, n in re.findall(r'spec resource 0x[0-9a-f]+ [\w.]+:(\w+)/(\S+):', subprocess.run(
        [AAPT, 'dump', 'resources', os.path.join(out, 'list', 'list.ap_')], capture_output=True, text=True).stdout):
    real_name[(t, n.replace('.', '_'))] = n
# aapt v1 requires attr to be the first type (0x7f01): the attr ids that R.java files give at another type byte
# (gms maps' 0x7f04, which no code reads) cannot be pinned, so they are left out of the table and of the check
unpinnable = {k for k, v in hand.items() if k[0] == 'attr' and (v >> 16) & 0xff != 0x01}
for k in unpinnable: hand.pop(k)
absent = sorted(f'{t}/{n}' for (t, n) in hand if (t, n) not in present)
os.makedirs(os.path.join(pinned_res, 'values'), exist_ok=True)
with open(os.path.join(pinned_res, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (typ, name), v in sorted(hand.items(), key=lambda kv: kv[1]):
        if (typ, name) in present: f.write(f'    <public type="{typ}" name="{real_name.get((typ, name), name)}" id="0x{v:08x}"/>\n')
    f.write('</resources>\n')
p, table_txt = aapt(pinned_res, os.path.join(out, 'resources.ap_'), 'link')
shutil.copy(table_txt, os.path.join(out, 'R.txt'))
noise = [l for l in (p.stdout + p.stderr).splitlines() if l.strip()]
print(f'android-build: aapt linked app + {sum(1 for l in libs if l[1])} library res folders '
      f'({skipped} -v30+ folders left out; android: attributes newer than API 29 stripped: '
      f'{", ".join(f"{k} x{v}" for k, v in sorted(stripped.items())) or "none"}), {len(noise)} lines of aapt output')

# ---- R.txt of the whole table: (type, name) -> (java type, value) ----
table = read_table(os.path.join(out, 'R.txt'))

# ---- 3. the hand-written R.java files must agree with the table ----
bad = [f'{typ}/{name}: R.java says 0x{v:08x}, aapt gave {table[(typ, name)][1]}'
       for (typ, name), v in sorted(hand.items()) if (typ, name) in table and int(table[(typ, name)][1], 16) != v]
if bad: fail('hand-written R.java and the compiled resources disagree:\n  ' + '\n  '.join(bad))
print(f'android-build: {len(hand) - len(absent)} ids of {len(hand_files)} hand-written R.java files match the table; '
      f'{len(absent)} named there have no resource yet' + (f' (first: {", ".join(absent[:8])})' if absent else '') +
      (f'; {len(unpinnable)} attr ids not pinnable by aapt v1 left out' if unpinnable else ''))

# ---- 4. R.java per library package ----
per_pkg = {}
for pkg, _, rtxt in libs:
    if not rtxt or pkg == app_pkg or pkg in hand_pkgs: continue
    ent = per_pkg.setdefault(pkg, {})
    for line in open(rtxt, encoding='utf-8'):
        parts = line.rstrip('\n').split(' ', 3)
        if len(parts) == 4: ent[(parts[1], parts[2])] = parts[0]
missing = 0
for pkg, ent in per_pkg.items():
    by_type = {}
    for (typ, name), jt in sorted(ent.items()):
        if (typ, name) in table:
            jt, val = table[(typ, name)]
        else:
            missing += 1
            val = '{ }' if jt == 'int[]' else '0'
        by_type.setdefault(typ, []).append(f'        public static {jt} {name} = {val};')
    src = [f'package {pkg};', '', '/** Generated by tools/android-resources.py from the library R.txt and the linked table. */',
           'public final class R {', '    private R() {}']
    for typ in sorted(by_type):
        src += [f'    public static final class {typ} {{', f'        private {typ}() {{}}'] + by_type[typ] + ['    }']
    src.append('}')
    d = os.path.join(r_out, *pkg.split('.')); os.makedirs(d, exist_ok=True)
    open(os.path.join(d, 'R.java'), 'w', encoding='utf-8').write('\n'.join(src) + '\n')
print(f'android-build: R classes for {len(per_pkg)} library packages ({missing} fields not in the table, set to 0)')

# ---- 5. Robolectric build-system properties ----
with open(os.path.join(cfg_out, 'test_config.properties'), 'w', encoding='utf-8') as f:
    f.write(f'android_merged_manifest={os.path.abspath(manifest)}\n')
    f.write(f'android_resource_apk={os.path.abspath(os.path.join(out, "resources.ap_"))}\n')
    f.write(f'android_custom_package={app_pkg}\n')
