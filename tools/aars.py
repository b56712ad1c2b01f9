#!/usr/bin/env python3
"""Make AAR libraries usable by plain Maven (run before mvn; idempotent, ~3 s when cached).

Reads android-deps.txt (lines "compile|test|bom group:artifact:version"), walks the androidx
dependency graph from the POMs (highest version wins, like Gradle; exact ranges such as [1.7.8]
read as 1.7.8; a bom line forces its versions), and for every AAR in it:
  * writes its classes.jar (+ libs/*.jar) into the local Maven repository as
    <artifact>-<version>.jar next to the original POM, so it resolves like a normal jar;
  * unpacks res/ into .android/aars/ for aapt (patched for aapt 1, see patch_res).
Then it writes two flat POMs into the local repository, local.android:android-deps:1.0 and
local.android:android-test-deps:1.0, listing the whole closure at the chosen versions (androidx
entries with an *:* exclusion, so Maven never reads the androidx POMs' own dependency lists with
their missing <type>aar</type> and exact ranges), plus .android/aapt-args.txt (-S dirs and
--extra-packages for tools/aapt.sh). The project depends on those two POMs (type pom).
Only groups starting with "androidx." or "com.google.android.gms" are walked; other dependencies are left to Maven.
All downloads are Maven's (dependency:resolve on .android/fetch*.pom, log .android/mvn.log): the
walk reads the local repository only, one mvn run fetches all that it missed, and it walks again,
until nothing is missing (a run per level of the graph; when cached, one to re-check unserved POMs).

Usage: python3 tools/aars.py   (env MAVEN_REPO_LOCAL: the local repository if not
~/.m2/repository, same as mvn -Dmaven.repo.local; it is passed on to the inner mvn)
"""
import io, os, re, subprocess, sys, zipfile
import xml.etree.ElementTree as ET

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
M2 = os.environ.get("MAVEN_REPO_LOCAL", os.path.expanduser("~/.m2/repository"))
OUT = os.path.join(ROOT, ".android")
RESOLVE = "org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve"
EXCLUDE_ALL = "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions>"
WANTED, TRIED = set(), set()  # POMs (g, a, v) that the walk lacks; those Maven was asked for


def path(g, a, v, ext):
    return os.path.join(M2, g.replace(".", "/"), a, v, f"{a}-{v}.{ext}")


def write(dest, data):
    os.makedirs(os.path.dirname(dest), exist_ok=True)
    with open(dest, "wb") as f:
        f.write(data.encode() if isinstance(data, str) else data)


def pom_xml(artifact, deps, more=""):  # deps: (g, a, v, extra XML); more: XML before <dependencies>
    return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<project>\n  <modelVersion>4.0.0</modelVersion>\n"
            f"  <groupId>local.android</groupId>\n  <artifactId>{artifact}</artifactId>\n"
            f"  <version>1.0</version>\n  <packaging>pom</packaging>\n{more}  <dependencies>\n"
            + "".join(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>"
                      f"{extra}</dependency>\n" for g, a, v, extra in deps) + "  </dependencies>\n</project>\n")


def mvn_fetch(coords, ext):
    """One mvn run that downloads <a>-<v>.<ext> (pom or aar) of every (g, a, v) it can into M2."""
    if not coords:
        return
    # a POM lists one version of a g:a: the n-th version goes into fetch<n>.pom, a module of fetch.pom
    rank = {c: sum(d[:2] == c[:2] and d < c for d in coords) for c in coords}
    for n in set(rank.values()):
        write(os.path.join(OUT, f"fetch{n}.pom"), pom_xml(f"fetch{n}", [
            (g, a, v, f"<type>{ext}</type>{EXCLUDE_ALL}") for (g, a, v), r in sorted(rank.items()) if r == n]))
    modules = "".join(f"<module>fetch{n}.pom</module>" for n in set(rank.values()))
    write(os.path.join(OUT, "fetch.pom"), pom_xml("fetch", [], f"  <modules>{modules}</modules>\n"))
    with open(os.path.join(OUT, "mvn.log"), "a") as log:  # -fae: all modules, even after a failed one
        subprocess.run(["mvn", "-B", "-fae", "-f", os.path.join(OUT, "fetch.pom"), f"-Dmaven.repo.local={M2}",
                        RESOLVE], stdout=log, stderr=log)


def vkey(v):
    return [(0, int(p), "") if p.isdigit() else (-1, 0, p) for p in re.split(r"[.-]", v)]


def text(el, tag):
    x = el.find(f"{{*}}{tag}")
    return x.text.strip() if x is not None and x.text else None


def read_pom(g, a, v):
    if not os.path.exists(path(g, a, v, "pom")):
        WANTED.add((g, a, v))
        return "jar", [], {}  # for now; the walk runs again when Maven has fetched it
    root = ET.parse(path(g, a, v, "pom")).getroot()
    packaging = text(root, "packaging") or "jar"
    managed = {}  # also the answer for BOMs
    for d in root.findall("{*}dependencyManagement/{*}dependencies/{*}dependency"):
        if text(d, "version"):
            managed[(text(d, "groupId"), text(d, "artifactId"))] = text(d, "version")
    deps = []
    for d in root.findall("{*}dependencies/{*}dependency"):
        if text(d, "scope") in ("test", "provided", "system") or text(d, "optional") == "true":
            continue
        dg, da = text(d, "groupId"), text(d, "artifactId")
        dv = text(d, "version") or managed.get((dg, da))
        if dv:
            deps.append((dg, da, dv.strip("[]()").split(",")[0].strip()))
    return packaging, deps, managed


def served(g, a, v):
    """Is the POM there? One that Maven was not asked for yet counts as there (and is asked for)."""
    if not os.path.exists(path(g, a, v, "pom")) and (g, a, v) not in TRIED:
        WANTED.add((g, a, v))
    return os.path.exists(path(g, a, v, "pom")) or (g, a, v) not in TRIED


def resolve(roots, forced):
    """roots: list of (g, a, v). Returns {(g, a): (version, packaging)}; highest version wins,
    except for artifacts listed in a BOM (forced), which always get the BOM's version.
    Like Gradle, an androidx POM's <dependencyManagement> entries act as constraints: they
    raise the version of a module that is in the graph anyway (keeps e.g. all compose.ui
    modules at one version); so does a KMP platform artifact (x-android, x-jvm) for its root x,
    which otherwise would keep an old pre-KMP jar (e.g. collection 1.1.0 next to collection-jvm 1.4.4)."""
    chosen, packaging, done, constraints = {}, {}, set(), {}

    def constrain(g, a, v):
        if vkey(v) > vkey(constraints.get((g, a), "0")):
            constraints[(g, a)] = v
            if (g, a) in chosen:
                todo.append((g, a, chosen[(g, a)]))  # re-evaluated with the constraint below

    todo = list(roots)
    while todo:
        g, a, v = todo.pop()
        c = constraints.get((g, a))
        if (g, a) in forced:
            v = forced[(g, a)]
        elif c and vkey(c) > vkey(v) and served(g, a, c):
            v = c
        if (g, a) in chosen and vkey(chosen[(g, a)]) >= vkey(v):
            continue
        chosen[(g, a)] = v
        if not g.startswith(("androidx.", "com.google.android.gms")) or (g, a, v) in done:
            continue  # non-androidx artifacts are left to Maven's normal resolution
        done.add((g, a, v))
        packaging[(g, a, v)], deps, managed = read_pom(g, a, v)
        todo.extend(d for d in deps if d[0] != "org.jetbrains.kotlin")  # stdlib is pinned by the project
        for (cg, ca), cv in managed.items():
            if cg.startswith(("androidx.", "com.google.android.gms")):
                for suffix in ("", "-android", "-jvm"):  # a constraint on root x holds for x-android too
                    constrain(cg, ca + suffix, cv.strip("[]()").split(",")[0])
        for suffix in ("-android", "-jvm"):
            if a.endswith(suffix):
                constrain(g, a[: -len(suffix)], v)
    return {ga: (v, packaging.get((ga[0], ga[1], v), "jar")) for ga, v in chosen.items()}


def unpack_aar(g, a, v):
    """Install classes.jar as the artifact's jar; unpack res/. Returns (R package|None, resdir|None)."""
    z = zipfile.ZipFile(path(g, a, v, "aar"))
    names = z.namelist()
    jar = path(g, a, v, "jar")
    if not os.path.exists(jar):
        # classes.jar plus any libs/*.jar (e.g. emoji2's repackaged flatbuffers), merged into one jar
        inner = [n for n in names if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]
        if inner == ["classes.jar"]:  # taken as it is: recompressing every jar would cost seconds
            write(jar + ".part", z.read("classes.jar"))
        else:
            with zipfile.ZipFile(jar + ".part", "w", zipfile.ZIP_DEFLATED) as out:
                seen = set()
                for n in inner:
                    zin = zipfile.ZipFile(io.BytesIO(z.read(n)))
                    for e in zin.infolist():
                        if e.filename not in seen and not e.is_dir():
                            seen.add(e.filename)
                            out.writestr(e, zin.read(e))
        os.replace(jar + ".part", jar)
    pkg = re.search(rb'package="([^"]+)"', z.read("AndroidManifest.xml")).group(1).decode()
    has_res = any(n.startswith("res/") and not n.endswith("/") for n in names)
    resdir = os.path.join(OUT, "aars", f"{g}_{a}", "res")
    if has_res and not os.path.isdir(resdir):
        tmp = resdir + ".part"
        for n in names:
            if n.startswith("res/") and not n.endswith("/"):
                write(os.path.join(tmp, n[4:]), patch_res(n, z.read(n)))
        os.replace(tmp, resdir)
    # the package needs an R class if the AAR declares resources or references any (non-empty R.txt)
    needs_r = has_res or ("R.txt" in names and z.read("R.txt").strip() != b"")
    return pkg if needs_r else None, resdir if has_res else None


def patch_res(name, data):
    # aapt (Android 10) does not know attributes newer than API 29, e.g. android:lStar (API 31)
    # declared in androidx.core's ColorStateListItem styleable: drop those references.
    # It also wants <item type="id" name="x"/> instead of <id name="x"/>.
    if name.endswith(".xml"):
        data = re.sub(rb'<id name=', b'<item type="id" name=', data)
        data = re.sub(rb'\s*<attr name="android:lStar"\s*/>', b"", data)
        data = re.sub(rb'\s+android:lStar="[^"]*"', b"", data)
    return data


def main():
    roots = {"compile": [], "test": [], "bom": []}
    with open(os.path.join(ROOT, "android-deps.txt")) as f:
        for line in f:
            line = line.split("#")[0].split()
            if line:
                roots[line[0]].append(tuple(line[1].split(":")))
    write(os.path.join(OUT, "mvn.log"), "")
    while True:  # walk what the local repository holds; have Maven fetch what is missing; again
        WANTED.clear()
        forced = {ga: v for bom in roots["bom"] for ga, v in read_pom(*bom)[2].items()}
        main_closure = resolve(roots["compile"], forced)
        full = resolve(roots["compile"] + roots["test"], forced)  # versions as seen by the tests
        if not WANTED - TRIED:
            break
        mvn_fetch(WANTED - TRIED, "pom")
        TRIED.update(WANTED)
    aars = sorted((g, a, v) for (g, a), (v, p) in full.items() if p == "aar")
    mvn_fetch([c for c in aars if not os.path.exists(path(*c, "aar"))], "aar")
    lost = sorted(WANTED) + [c for c in aars if not os.path.exists(path(*c, "aar"))]
    if lost:
        sys.exit(f"aars.py: Maven could not fetch {', '.join(':'.join(c) for c in lost)}"
                 " (see .android/mvn.log; not served? pin another version with a 'bom' line)")
    unpacked = {c: unpack_aar(*c) for c in aars}
    for name, gas in (("android-deps", main_closure),
                      ("android-test-deps", [ga for ga in full if ga not in main_closure])):
        write(path("local.android", name, "1.0", "pom"), pom_xml(name, [
            (g, a, full[(g, a)][0], EXCLUDE_ALL if g.startswith(("androidx.", "com.google.android.gms")) else "") for g, a in sorted(gas)]))
    # -S order = overlay priority (first wins); libraries come after the app's own res.
    res = " ".join(f"-S {r}" for _, r in unpacked.values() if r)
    pkgs = sorted({p for p, _ in unpacked.values() if p})
    write(os.path.join(OUT, "aapt-args.txt"), f"{res} --extra-packages {':'.join(pkgs)}\n")
    print(f"aars.py: {len(full)} artifacts, {len(aars)} AARs, {len(pkgs)} R packages -> {M2}")


if __name__ == "__main__":
    main()
