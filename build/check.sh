#!/usr/bin/env bash
# Developer check: aapt + javac over the whole tree into a temp dir (no Maven), errors to stdout.
# Concurrent runs are serialised. Needs one `mvn generate-sources` done before (AARs unpacked, target/cp.txt).
cd "$(dirname "$0")/.."
exec 9>/tmp/animem2o-check.lock
flock 9
root=$PWD
[ -f target/cp.txt ] || { mvn -q generate-sources >/dev/null 2>&1; mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null; }
gen=$(mktemp -d); out=$(mktemp -d)
if bash build/resources.sh "$gen" "$gen/app.ap_" > "$gen/aapt.log" 2>&1; then
  rm -rf target/last-good-r && cp -r "$gen" target/last-good-r && rm -f target/last-good-r/app.ap_ target/last-good-r/aapt.log
  echo "aapt: OK"
else
  echo "aapt: FAILED (javac uses the last good R):"; grep -i "error" "$gen/aapt.log" | head -60
  rm -rf "$gen"/*; [ -d target/last-good-r ] && cp -r target/last-good-r/. "$gen"/
fi
find "$root/src/main/java" "$root/stubs/src/main/java" "$gen" -name '*.java' > "$out/files.txt" 2>/dev/null
(cd "$out" && javac -proc:none -nowarn -Xmaxerrs 10000 -encoding UTF-8 -d "$out" -cp "$root/target/aar-classes:$(cat "$root/target/cp.txt")" @"$out/files.txt" 2>&1) | sed "s|$root/||" \
  | grep -v "^Note:" ; echo "javac exit: ${PIPESTATUS[0]}"
rm -rf "$gen" "$out"
