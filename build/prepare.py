#!/usr/bin/env python3
"""Android build step, run by Maven in generate-sources (see pom.xml).

1. Unpacks every AAR that maven-dependency-plugin listed (target/aar-compile.txt, target/aar-test.txt):
   its classes go into target/classes (test-only AARs into target/test-classes), and once more into
   target/aar-classes for Kotlin.
2. Links the app's resources and each AAR's res/ with Debian's aapt against framework-res.apk:
   R for the app package, a small R for each library package, and the resource package
   (target/android/resources.ap_) that Robolectric loads.
3. Lays out target/staged-src: every source of src/main/java except those named in
   build/staged-out.txt (the first-commit files that do not compile yet), plus stubs/lib/java.
"""
import os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(ROOT, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.zentelor.android'


def read_list(name):
    path = os.path.join(T, name)
    if not os.path.exists(path):
        return []
    return [p for p in open(path).read().strip().split(os.pathsep) if p]


def unpack(aars, classes_dir):
    names = []
    for aar in aars:
        name = os.path.basename(aar)[:-len('.aar')]
        names.append(name)
        dest = os.path.join(T, 'aar', name)
        if not os.path.isdir(dest):
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
        jars = [os.path.join(dest, 'classes.jar')]
        libs = os.path.join(dest, 'libs')
        if os.path.isdir(libs):
            jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
        for jar in jars:
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    for info in z.infolist():
                        if info.filename == 'META-INF/MANIFEST.MF':
                            continue
                        z.extract(info, classes_dir)
    return names


# aapt 10 rejects a few forms that aapt2 put into newer AARs; a rewritten copy of res/ is linked instead.
def fix_values(text):
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<id name="([^"]+)">\s*</id>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', text)
    text = re.sub(r'<attr format="[^"]*"\s+(name="android:[^"]+")', r'<attr \1', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" name="\1">\2</item>', text)
    return text


def fix_res(src, dest):
    if os.path.isdir(dest):
        return dest
    shutil.copytree(src, dest)
    for d, _, files in os.walk(dest):
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(d, f)
            text = open(p, encoding='utf-8').read()
            fixed = fix_values(text)
            if os.path.basename(d).startswith('layout'):
                # an @id/x used before the @+id/x that defines it
                fixed = re.sub(r'"@id/', '"@+id/', fixed)
            if fixed != text:
                open(p, 'w', encoding='utf-8').write(fixed)
    return dest


def library_package(aar_dir):
    m = re.search(r'package="([^"]+)"', open(os.path.join(aar_dir, 'AndroidManifest.xml')).read())
    return m.group(1)


def parse_rtxt(path):
    """Returns {(type, name): (javatype, value)} from an R.txt."""
    out = {}
    for line in open(path):
        parts = line.strip().split(' ', 3)
        if len(parts) == 4:
            out[(parts[1], parts[2])] = (parts[0], parts[3])
    return out


def write_library_r(pkg, symbols, merged):
    by_type = {}
    for (typ, name) in symbols:
        if (typ, name) in merged:
            by_type.setdefault(typ, []).append((name,) + merged[(typ, name)])
    lines = ['package %s;' % pkg, '', 'public final class R {']
    for typ in sorted(by_type):
        lines.append('  public static final class %s {' % typ)
        for name, jtype, value in sorted(by_type[typ]):
            if jtype == 'int[]':
                value = '{ ' + value.strip('{} ') + ' }'
            lines.append('    public static final %s %s = %s;' % (jtype, name, value))
        lines.append('  }')
    lines.append('}')
    d = os.path.join(T, 'generated-sources', 'r', *pkg.split('.'))
    os.makedirs(d, exist_ok=True)
    open(os.path.join(d, 'R.java'), 'w').write('\n'.join(lines) + '\n')


def link_resources(libs):
    out = os.path.join(T, 'android')
    gen = os.path.join(T, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(out, exist_ok=True)
    os.makedirs(gen, exist_ok=True)
    manifest = os.path.join(ROOT, 'src', 'main', 'AndroidManifest.xml')
    shutil.copy(manifest, os.path.join(out, 'AndroidManifest.xml'))
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '--min-sdk-version', '21', '--target-sdk-version', '30',
           '-M', manifest, '-I', FRAMEWORK, '-S', os.path.join(ROOT, 'src', 'main', 'res')]
    for name in libs:
        res = os.path.join(T, 'aar', name, 'res')
        if os.path.isdir(res) and os.listdir(res):
            cmd += ['-S', fix_res(res, os.path.join(T, 'aar', name, 'res-aapt'))]
    cmd += ['-J', gen, '--output-text-symbols', out, '-F', os.path.join(out, 'resources.ap_')]
    subprocess.run(cmd, check=True)
    merged = parse_rtxt(os.path.join(out, 'R.txt'))
    done = {APP_PACKAGE}
    for name in libs:
        d = os.path.join(T, 'aar', name)
        rtxt = os.path.join(d, 'R.txt')
        if not os.path.exists(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        pkg = library_package(d)
        if pkg in done:
            continue
        done.add(pkg)
        write_library_r(pkg, parse_rtxt(rtxt), merged)


def stage_sources():
    staged = os.path.join(T, 'staged-src')
    shutil.rmtree(staged, ignore_errors=True)
    listed = os.path.join(ROOT, 'build', 'staged-out.txt')
    skip = set()
    if os.path.exists(listed):
        skip = {l.strip() for l in open(listed) if l.strip() and not l.startswith('#')}
    roots = [('src/main/java', True), ('stubs/lib/java', False)]
    for root, staged_list in roots:
        base = os.path.join(ROOT, root)
        for d, _, files in os.walk(base):
            for f in files:
                path = os.path.join(d, f)
                rel = os.path.relpath(path, ROOT)
                if staged_list and rel in skip:
                    continue
                target = os.path.join(staged, os.path.relpath(path, base))
                os.makedirs(os.path.dirname(target), exist_ok=True)
                os.symlink(path, target)


def main():
    compile_aars = read_list('aar-compile.txt')
    test_aars = read_list('aar-test.txt')
    stamp = os.path.join(T, 'aar-stamp.txt')
    current = '\n'.join(compile_aars + ['--'] + test_aars)
    previous = open(stamp).read() if os.path.exists(stamp) else None
    classes, test_classes = os.path.join(T, 'classes'), os.path.join(T, 'test-classes')
    if previous != current:
        shutil.rmtree(classes, ignore_errors=True)
        shutil.rmtree(test_classes, ignore_errors=True)
    os.makedirs(classes, exist_ok=True)
    os.makedirs(test_classes, exist_ok=True)
    aar_classes = os.path.join(T, 'aar-classes')
    if previous != current or not os.path.isdir(aar_classes):
        shutil.rmtree(aar_classes, ignore_errors=True)
        # Kotlin reads the AARs' classes from here (see pom.xml); javac and the tests from target/classes
        unpack(compile_aars, aar_classes)
    if previous != current:
        unpack(compile_aars, classes)
        unpack(test_aars, test_classes)
        open(stamp, 'w').write(current)
    # Kotlin compiles into target/kotlin-classes (see pom.xml), copied into target/classes after it runs:
    # drop the previous run's copies so that no class of a file since left out stays in the build.
    kotlin_classes = os.path.join(T, 'kotlin-classes')
    for d, _, files in os.walk(kotlin_classes):
        for f in files:
            copy = os.path.join(classes, os.path.relpath(os.path.join(d, f), kotlin_classes))
            if os.path.exists(copy):
                os.remove(copy)
    shutil.rmtree(kotlin_classes, ignore_errors=True)
    libs = [os.path.basename(a)[:-len('.aar')] for a in compile_aars]
    link_resources(libs)
    stage_sources()


if __name__ == '__main__':
    main()
