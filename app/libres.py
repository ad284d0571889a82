#!/usr/bin/env python3
"""Links the Android libraries' resources with the app's and makes their R classes.

Debian's aapt (aapt1) reads what the AARs carry (built for aapt2) after a few rewrites, done on a
copy in target/libres: <id> tags become <item type="id">, <macro> values are put in place,
folders for APIs above the framework's (-v30 and up) are left out, android: attributes in a
declare-styleable lose their format (android:lStar, newer than the framework, goes; the
library R puts its framework id back), forward @id/ references in layouts become @+id/, and
percentage dimens become fractions. aapt then makes resources.ap_ and the app's R; each library's
R (the names its R.txt lists) takes its values from the app's R, as a non-namespaced build does.
Usage: libres.py AAR_DIR WORK_DIR R_DIR -- <aapt package arguments>
"""
import glob
import os
import re
import subprocess
import sys
import zipfile

aar_dir, work_dir, r_dir = sys.argv[1:4]
aapt_args = sys.argv[sys.argv.index('--') + 1:]
HIGH_API = re.compile(r'-v(3\d|[4-9]\d)$')

libs = []
for aar in sorted(glob.glob(os.path.join(aar_dir, '*.aar'))):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(work_dir, name)
    with zipfile.ZipFile(aar) as z:
        names = z.namelist()
        package = re.search(r'package="([^"]+)"', z.read('AndroidManifest.xml').decode()).group(1)
        r_txt = z.read('R.txt').decode() if 'R.txt' in names else ''
        res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
        res = [n for n in res if not HIGH_API.search(n.split('/')[1])]
        for n in res:
            z.extract(n, out)
    libs.append((name, package, r_txt, os.path.join(out, 'res') if res else None))

macros = {}
for _, _, _, res in libs:
    for f in glob.glob(os.path.join(res or '/nonexistent', 'values*', '*.xml')):
        for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(f).read()):
            macros[m.group(1)] = m.group(2).strip()

for _, _, _, res in libs:
    for f in glob.glob(os.path.join(res or '/nonexistent', '*', '*.xml')):
        s = o = open(f).read()
        s = re.sub(r'<id name=("[^"]+")\s*(/>|>\s*</id>)', r'<item type="id" name=\1/>', s)
        s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
        while '@macro/' in s:
            s = re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], s)
        s = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', s)
        s = re.sub(r'<attr name="android:lStar"\s*/>', '', s)
        s = re.sub(r'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                   r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
        if os.path.basename(os.path.dirname(f)).startswith('layout'):
            s = s.replace('"@id/', '"@+id/')
        if s != o:
            open(f, 'w').write(s)

cmd = ['aapt'] + aapt_args + ['--auto-add-overlay']
for _, _, _, res in libs:
    if res:
        cmd += ['-S', res]
subprocess.run(cmd, check=True)

# The app's R: (type, name) -> value.
manifest = aapt_args[aapt_args.index('-M') + 1]
app_package = re.search(r'package="([^"]+)"', open(manifest).read()).group(1)
app_r = open(os.path.join(r_dir, *app_package.split('.'), 'R.java')).read()
values = {}
for cls in re.finditer(r'public static final class (\w+) \{(.*?)\n    \}', app_r, re.S):
    for m in re.finditer(r'public static final int (\w+)=(0x[0-9a-fA-F]+);', cls.group(2)):
        values[(cls.group(1), m.group(1))] = int(m.group(2), 16)

own = {app_package}
if '--extra-packages' in aapt_args:
    own |= set(aapt_args[aapt_args.index('--extra-packages') + 1].split(':'))
done = set()
for name, package, r_txt, _ in libs:
    if not r_txt.strip() or package in own or package in done:
        continue
    done.add(package)
    lines = [l.split(' ', 3) for l in r_txt.splitlines() if l.strip()]
    classes = {}
    i = 0
    while i < len(lines):
        kind, rtype, rname, value = lines[i]
        body = classes.setdefault(rtype, [])
        if kind == 'int[]':
            ids = [int(v, 16) for v in re.findall(r'0x[0-9a-fA-F]+', value)]
            children = lines[i + 1:i + 1 + len(ids)]
            i += 1 + len(ids)
            entries = []
            for _, _, child, index in children:
                attr = child[len(rname) + 1:]
                if attr.startswith('android_'):
                    attr_id = ids[int(index)]
                else:
                    attr_id = values.get(('attr', attr))
                if attr_id:
                    entries.append((attr_id, child))
            entries.sort()
            body.append('public static final int[] %s = { %s };'
                        % (rname, ', '.join('0x%08x' % e[0] for e in entries)))
            body += ['public static final int %s = %d;' % (e[1], n) for n, e in enumerate(entries)]
            continue
        i += 1
        if (rtype, rname) in values:
            body.append('public static final int %s = 0x%08x;' % (rname, values[(rtype, rname)]))
    path = os.path.join(r_dir, *package.split('.'))
    os.makedirs(path, exist_ok=True)
    with open(os.path.join(path, 'R.java'), 'w') as out:
        out.write('/* Made by app/libres.py from %s\'s R.txt. */\npackage %s;\n\npublic final class R {\n'
                  % (name, package))
        for rtype, body in classes.items():
            out.write('  public static final class %s {\n' % rtype)
            out.write(''.join('    %s\n' % b for b in body))
            out.write('  }\n')
        out.write('}\n')
