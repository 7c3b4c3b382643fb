#!/usr/bin/env python3
"""The resource step of the Maven build (pom.xml runs it in generate-sources).

Unpacks the AAR libraries that maven-dependency-plugin copied to target/aars/{main,test}: their
classes.jar (and libs/*.jar) go into target/classes or target/test-classes, their res into
target/aar/<name>/res. Debian's aapt (AAPT1, with the API 29 framework-res.apk) rejects some of what
current libraries ship, so their res is rewritten first (see rewrite_values / rewrite_xml). Then one
aapt run compiles the app's res with the libraries' res into target/resources.ap_ and writes R.java
for the manifest package, com.zenrario.qiming and every library package, all with the same final
ids. Last, it writes the keys Robolectric reads to find the manifest and the resources.
Usage: python3 build/aapt.py <target dir>
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
EXTRA_PACKAGES = ['com.zenrario.qiming']
MAX_API = 29
PLACEHOLDER = 'aaptCompat_'

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
target = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else os.path.join(root, 'target'))
manifest = os.path.join(root, 'src/main/AndroidManifest.xml')
app_res = os.path.join(root, 'src/main/res')


def framework_attrs():
    out = subprocess.run(['aapt', 'dump', 'resources', FRAMEWORK], capture_output=True, text=True,
                         check=True).stdout
    return set(re.findall(r'spec resource 0x\w+ android:attr/(\w+): flags=0x40000000', out))


def unpack(aar, classes_dir, res_root):
    name = os.path.splitext(os.path.basename(aar))[0]
    dest = os.path.join(res_root, name)
    stamp = os.path.join(dest, '.unpacked')
    if os.path.exists(stamp) and os.path.getmtime(stamp) >= os.path.getmtime(aar):
        return dest, False
    shutil.rmtree(dest, ignore_errors=True)
    os.makedirs(dest)
    with zipfile.ZipFile(aar) as z:
        z.extractall(dest)
    os.makedirs(classes_dir, exist_ok=True)
    jars = [os.path.join(dest, 'classes.jar')]
    libs = os.path.join(dest, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in os.listdir(libs) if j.endswith('.jar')]
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith('.class') and not entry.startswith('META-INF/'):
                        z.extract(entry, classes_dir)
    return dest, True


def package_of(dest):
    text = open(os.path.join(dest, 'AndroidManifest.xml'), encoding='utf-8').read()
    return re.search(r'package="([^"]+)"', text).group(1)


def api_of(folder):
    m = re.search(r'-v(\d+)(?:-|$)', folder)
    return int(m.group(1)) if m else 0


def rewrite_values(text, known, placeholders):
    # <id name="x"/> is <item type="id" name="x"/> to aapt1.
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', text)
    # Material's <macro> has no aapt1 form (see inline_macros).
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    # A percentage dimen is a fraction to aapt1.
    text = re.sub(r'<dimen name="([^"]+)">(-?[\d.]+%)</dimen>', r'<item name="\1" type="fraction">\2</item>', text)
    # Style items naming framework attributes newer than API 29 go.
    def item(m):
        return '' if m.group(1) not in known else m.group(0)
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>', item, text)
    text = re.sub(r'\s*<item name="android:(\w+)"[^>]*/>', item, text)

    def styleable(m):
        seen = set()

        def attr(a):
            name = re.search(r'\bname="([^"]+)"', a.group(1)).group(1)
            if name in seen:
                return ''
            seen.add(name)
            if name.startswith('android:'):
                short = name[len('android:'):]
                if short not in known:
                    # Keep the index: a placeholder app attribute whose R field is renamed back.
                    placeholders.add(short)
                    return '<attr name="%s%s"/>' % (PLACEHOLDER, short)
                return '<attr name="%s"/>' % name
            return a.group(0)
        body = re.sub(r'<attr\b([^>]*?)(?:/>|>.*?</attr>)', attr, m.group(2), flags=re.S)
        return m.group(1) + body + m.group(3)
    text = re.sub(r'(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)', styleable, text, flags=re.S)
    return text


def rewrite_xml(text, known):
    text = re.sub(r'\s+android:(\w+)="[^"]*"',
                  lambda m: m.group(0) if m.group(1) in known else '', text)
    # aapt1 wants an id declared before it is referenced in the same file.
    for ref in set(re.findall(r'"@id/(\w+)"', text)):
        first = re.search(r'"@\+?id/%s"' % ref, text)
        if first.group(0).startswith('"@id/'):
            text = text[:first.start()] + '"@+id/%s"' % ref + text[first.end():]
    return text


def macros_of(res, fractions):
    found = {}
    for folder in os.listdir(res):
        if folder.startswith('values'):
            for f in os.listdir(os.path.join(res, folder)):
                text = open(os.path.join(res, folder, f), encoding='utf-8').read()
                found.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))
                fractions.update(re.findall(r'<dimen name="([^"]+)">-?[\d.]+%</dimen>', text))
    return found


def inline_macros(text, macros, fractions):
    text = re.sub(r'@macro/(\w+)', lambda m: macros[m.group(1)].strip(), text)
    return re.sub(r'@dimen/(\w+)', lambda m: '@fraction/' + m.group(1) if m.group(1) in fractions
                  else m.group(0), text)


def rewrite_res(res, known, placeholders):
    fractions = set()
    macros = macros_of(res, fractions)
    for folder in os.listdir(res):
        path = os.path.join(res, folder)
        if api_of(folder) > MAX_API:
            shutil.rmtree(path)
            continue
        for f in os.listdir(path):
            if not f.endswith('.xml'):
                continue
            fp = os.path.join(path, f)
            text = open(fp, encoding='utf-8').read()
            new = inline_macros(text, macros, fractions)
            new = rewrite_values(new, known, placeholders) if folder.startswith('values') \
                else rewrite_xml(new, known)
            if new != text:
                open(fp, 'w', encoding='utf-8').write(new)


def fingerprint():
    parts = [os.path.abspath(__file__), manifest]
    for folder in (app_res, os.path.join(target, 'aars')):
        for dirpath, _, files in os.walk(folder):
            parts += [os.path.join(dirpath, f) for f in files]
    return '\n'.join('%s %s %s' % (p, os.path.getmtime(p), os.path.getsize(p))
                     for p in sorted(parts) if os.path.exists(p))


def main():
    stamp = os.path.join(target, 'aapt.stamp')
    current = fingerprint()
    if os.path.exists(stamp) and open(stamp).read() == current:
        return
    known = framework_attrs()
    res_root = os.path.join(target, 'aar')
    placeholders = set()
    packages = list(EXTRA_PACKAGES)
    lib_res = []
    for scope, classes in (('main', 'classes'), ('test', 'test-classes')):
        folder = os.path.join(target, 'aars', scope)
        for aar in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
            dest, fresh = unpack(os.path.join(folder, aar), os.path.join(target, classes), res_root)
            res = os.path.join(dest, 'res')
            if scope == 'main':
                pkg = package_of(dest)
                if pkg not in packages:
                    packages.append(pkg)
                if os.path.isdir(res) and os.listdir(res):
                    lib_res.append(res)
            if fresh and os.path.isdir(res):
                rewrite_res(res, known, placeholders)
                open(os.path.join(dest, '.placeholders'), 'w').write('\n'.join(sorted(placeholders)))
            open(os.path.join(dest, '.unpacked'), 'w').close()
    for res in lib_res:
        p = os.path.join(os.path.dirname(res), '.placeholders')
        if os.path.exists(p):
            placeholders.update(filter(None, open(p).read().split('\n')))

    if placeholders:
        compat = os.path.join(res_root, 'aapt-compat', 'res', 'values')
        os.makedirs(compat, exist_ok=True)
        with open(os.path.join(compat, 'attrs.xml'), 'w') as out:
            out.write('<resources>\n%s</resources>\n' % ''.join(
                '    <attr name="%s%s" format="float"/>\n' % (PLACEHOLDER, p) for p in sorted(placeholders)))
        lib_res.append(os.path.dirname(compat))
    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest, '-I', FRAMEWORK, '-J', gen, '-F', apk,
           '--extra-packages', ':'.join(packages), '-S', app_res]
    for res in lib_res:
        cmd += ['-S', res]
    subprocess.run(cmd, check=True)
    # The placeholders stood for framework attributes absent from API 29: give their index
    # fields the names the libraries' classes use.
    for dirpath, _, files in os.walk(gen):
        for f in files:
            fp = os.path.join(dirpath, f)
            text = open(fp, encoding='utf-8').read()
            new = re.sub(r'_%s(\w+)\b' % PLACEHOLDER, r'_android_\1', text)
            if new != text:
                open(fp, 'w', encoding='utf-8').write(new)

    # R is compiled here, once, into the class folder: its sources are too large to hand to the
    # Kotlin compiler on every build.
    sources = [os.path.join(d, f) for d, _, fs in os.walk(gen) for f in fs if f.endswith('.java')]
    subprocess.run(['javac', '-nowarn', '-encoding', 'UTF-8', '--release', '17',
                    '-d', os.path.join(target, 'classes')] + sources, check=True)

    props = os.path.join(target, 'generated-test-resources', 'com', 'android', 'tools')
    os.makedirs(props, exist_ok=True)
    with open(os.path.join(props, 'test_config.properties'), 'w') as out:
        out.write('android_merged_manifest=%s\n' % manifest)
        out.write('android_resource_apk=%s\n' % apk)
        out.write('android_custom_package=com.seltevia.qimingjieming\n')
    open(stamp, 'w').write(current)


if __name__ == '__main__':
    main()
