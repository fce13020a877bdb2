#!/usr/bin/env python3
"""Finds the sources that do not compile: compiles all with javac, leaves out each file with an
error, and repeats until the rest compiles. Prints the list; with --write puts it into pom.xml."""
import os, re, subprocess, sys, tempfile
os.chdir(os.path.dirname(os.path.abspath(__file__)) + "/..")
subprocess.run(["mvn", "-B", "-q", "generate-sources"], check=True)  # a fresh R
subprocess.run(["mvn", "-B", "-q", "dependency:build-classpath", "-Dmdep.outputFile=target/compile.cp",
                "-Dmdep.includeScope=compile"], check=True)
cp = open("target/compile.cp").read().strip()
cp = "target/aar-classes:" + cp
roots = ["src/main/java", "stubs", "target/generated-sources/r"]
files = sorted(os.path.join(d, f) for r in roots for d, _, fs in os.walk(r) for f in fs if f.endswith(".java"))
out = []
while True:
    rest = [f for f in files if f not in out]
    with tempfile.TemporaryDirectory() as tmp:
        r = subprocess.run(["javac", "-nowarn", "-Xmaxerrs", "100000", "-proc:none", "-d", tmp, "-cp", cp,
                            "-encoding", "UTF-8", *rest], capture_output=True, text=True)
    bad = {os.path.relpath(m) for m in re.findall(r"^(\S+\.java):\d+: error", r.stderr, re.M)}
    if r.returncode == 0 or not bad:
        if r.returncode: print(r.stderr[-3000:], file=sys.stderr)
        break
    out += sorted(bad)
main = sorted(f for f in out if f.startswith("src/main/java/"))
other = [f for f in out if f not in main]
if other: print("not compiling outside src/main/java:", *other, sep="\n  ", file=sys.stderr)
print(len(main), "left out of", len([f for f in files if f.startswith("src/main/java/")]), file=sys.stderr)
if "--write" in sys.argv:
    pom = open("pom.xml").read()
    body = "".join(f"            <exclude>{f[len('src/main/java/'):]}</exclude>\n" for f in main)
    pom = re.sub(r"(<excludes>\n).*?(\s*</excludes>)", lambda m: m.group(1) + body + m.group(2).lstrip("\n"), pom, flags=re.S)
    open("pom.xml", "w").write(pom)
else:
    print("\n".join(main))
