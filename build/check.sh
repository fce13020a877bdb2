#!/usr/bin/env bash
# Compiles every source (the pom's left-out list ignored) against a freshly made R, in a temporary
# folder, and prints the errors: `build/check.sh [PATH-PREFIX]` keeps only the files under the prefix.
# Safe to run several at once. Needs one `mvn generate-sources` first (the AARs and the class path).
set -uo pipefail
cd "$(dirname "$0")/.."
[ -f target/compile.cp ] || mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/compile.cp -Dmdep.includeScope=compile >/dev/null
tmp=$(mktemp -d); trap 'rm -rf "$tmp"' EXIT
mkdir -p "$tmp/r" "$tmp/out"
res=(); pkgs=()
for d in target/aar/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && pkgs+=("$p")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
if aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
     -S src/main/res "${res[@]}" "${assets[@]}" -J "$tmp/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" > "$tmp/aapt.log" 2>&1; then
  mkdir -p target/check-r && cp -r "$tmp/r/." target/check-r/
else
  echo "== aapt FAILED (using the last good R):"; grep -v '^$' "$tmp/aapt.log" | head -30
fi
find src/main/java stubs target/check-r -name '*.java' 2>/dev/null > "$tmp/files"
javac -nowarn -Xmaxerrs 100000 -proc:none -encoding UTF-8 -d "$tmp/out" -cp "target/aar-classes:$(cat target/compile.cp)" @"$tmp/files" > "$tmp/javac.log" 2>&1
python3 - "$tmp/javac.log" "${1:-}" <<'PY'
import re, sys, collections
log, prefix = open(sys.argv[1]).read(), sys.argv[2]
blocks = re.split(r"(?m)^(?=\S+\.java:\d+: error)", log)
per = collections.Counter()
for b in blocks:
    m = re.match(r"(\S+\.java):\d+: error", b)
    if not m: continue
    per[m.group(1)] += 1
    if m.group(1).startswith(prefix): print(b.rstrip())
print(f"== {sum(per.values())} errors in {len(per)} files; under '{prefix}': {sum(v for k,v in per.items() if k.startswith(prefix))}")
PY
