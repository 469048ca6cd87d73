#!/usr/bin/env bash
# Turns the unpacked AARs + src/main/res into: R.java for the app and every library package,
# a linked resource apk (resources.ap_) that Robolectric loads, and the AARs' classes on the class path.
# Called by Maven (exec-maven-plugin, phase generate-sources) after dependency:copy-dependencies.
# Args: <basedir> <build dir> <framework-res.apk> <app package>
set -euo pipefail
BASE=$1; OUT=$2; FRAMEWORK=$3; APP_PKG=$4
AAR_DIR=$OUT/aar            # compile/runtime-scope AARs, unzipped one dir per AAR
TEST_AAR_DIR=$OUT/test-aar  # test-only AARs (androidx.test:monitor, espresso-idling-resource)
FLAT=$OUT/aapt2-flat
GEN=$OUT/generated-sources/r
APK=$OUT/resources.ap_
command -v aapt2 >/dev/null || { echo "aapt2 not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }
# unzip is ~50x faster than `jar xf` (one JVM start per archive); jar is the fallback
if command -v unzip >/dev/null; then x() { unzip -qo "$1" -d "$2"; }; else x() { (cd "$2" && jar xf "$1"); }; fi
rm -rf "$FLAT" "$GEN" "$AAR_DIR" "$TEST_AAR_DIR"; mkdir -p "$FLAT" "$GEN" "$OUT/classes" "$OUT/test-classes"

# 0) unzip the AAR files that dependency:copy-dependencies put in target/aar-files and target/test-aar-files
unzip_aars() { # from to
  local f; mkdir -p "$2"
  for f in "$1"/*.aar; do [ -f "$f" ] || continue; mkdir -p "$2/$(basename "$f" .aar)"; x "$f" "$2/$(basename "$f" .aar)"; done
}
unzip_aars "$OUT/aar-files" "$AAR_DIR"
unzip_aars "$OUT/test-aar-files" "$TEST_AAR_DIR"

# 1) classes.jar (+ libs/*.jar) of each AAR -> target/classes (test-only AARs -> target/test-classes)
unpack_jars() { # dir-of-aars dest
  local d
  for d in "$1"/*/; do
    [ -f "$d/classes.jar" ] && x "$d/classes.jar" "$2"
    if [ -d "$d/libs" ]; then for j in "$d"/libs/*.jar; do [ -f "$j" ] && x "$j" "$2"; done; fi
  done
  rm -rf "$2/META-INF/MANIFEST.MF"
}
unpack_jars "$AAR_DIR" "$OUT/classes"
[ -d "$TEST_AAR_DIR" ] && unpack_jars "$TEST_AAR_DIR" "$OUT/test-classes"

# 2) compile each AAR's res/ and the app's res/ to .flat archives
pkgs=(); overlays=()
for d in "$AAR_DIR"/*/; do
  name=$(basename "$d")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$FLAT/$name.zip"
    overlays+=(-R "$FLAT/$name.zip")
    pkgs+=("$pkg")
  elif [ -n "$pkg" ] && [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ]; then
    pkgs+=("$pkg")   # no own res but code reads R (rare)
  fi
done
app_flat=()
if [ -d "$BASE/src/main/res" ]; then
  aapt2 compile --dir "$BASE/src/main/res" -o "$FLAT/app.zip"; app_flat=(-R "$FLAT/app.zip")
fi
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx "$APP_PKG" | paste -sd: -)
assets=(); [ -d "$BASE/src/main/assets" ] && assets=(-A "$BASE/src/main/assets")

# 3) link: libraries are overlays in order, the app's res last so it wins; R.java for app + libraries
aapt2 link -o "$APK" -I "$FRAMEWORK" --manifest "$BASE/src/main/AndroidManifest.xml" \
  --auto-add-overlay "${overlays[@]}" "${app_flat[@]}" "${assets[@]}" \
  --java "$GEN" --extra-packages "$extra" --output-text-symbols "$OUT/R.txt"
echo "aapt2: linked $(ls "$FLAT" | wc -l) res sets; R for $APP_PKG:$extra"
