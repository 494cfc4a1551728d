#!/usr/bin/env bash
# Resource step of the build (exec-maven-plugin, generate-sources): aapt-build.sh BASEDIR BUILD_DIR
# In:  BUILD_DIR/aar/compile-aars.txt and test-aars.txt (dependency:build-classpath, Maven's order).
# Out: BUILD_DIR/classes              the classes of every compile AAR (Maven puts no AAR on a class path)
#      BUILD_DIR/test-classes         the classes of the AARs only the tests use
#      BUILD_DIR/generated-sources/r  R.java of the app and of each library package, with final ids
#      BUILD_DIR/aar/resources.ap_    manifest + resources that Robolectric loads
set -euo pipefail
BASE=$1; OUT=$2
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAR=$OUT/aar; EXP=$AAR/exploded; GEN=$OUT/generated-sources/r
MANIFEST=$BASE/src/main/AndroidManifest.xml
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] \
  || { echo "aapt-build: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }

# nothing changed since the last run (AAR lists, this script, manifest, res/ names and times): done
STAMP=$( { cat "$AAR/compile-aars.txt" "$AAR/test-aars.txt" "$0" "$MANIFEST";
           find "$BASE/src/main/res" -type f -printf '%p %T@\n' | sort; } | sha1sum | cut -c1-40)
if [ "$(cat "$AAR/stamp" 2>/dev/null)" = "$STAMP" ] && [ -f "$AAR/resources.ap_" ] && [ -d "$OUT/classes/android/support" ]; then
  echo "aapt-build: up to date"; exit 0
fi
rm -rf "$EXP" "$GEN" "$AAR/stamp"; mkdir -p "$EXP" "$GEN" "$OUT/classes" "$OUT/test-classes"

aars() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }
mapfile -t COMPILE < <(aars "$AAR/compile-aars.txt")
mapfile -t TEST < <(aars "$AAR/test-aars.txt")
manifest_package() { [ -f "$1" ] && sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1 || true; }
APP=$(manifest_package "$MANIFEST")

RES=(-S "$BASE/src/main/res")   # the app's own resources first: they win over the libraries'
PACKAGES=()
n=0
unpack() {  # $1 aar, $2 class dir; sets D; the index keeps two runtime-1.1.1.aar apart
  n=$((n+1)); D=$EXP/$(printf '%03d' $n)-$(basename "$1" .aar)
  mkdir -p "$D"; unzip -qo "$1" -d "$D"
  for jar in "$D/classes.jar" "$D"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$2"; done
  return 0
}
for a in "${COMPILE[@]}"; do
  unpack "$a" "$OUT/classes"
  if [ -d "$D/res" ] && [ -n "$(ls -A "$D/res")" ]; then RES+=(-S "$D/res"); fi
  p=$(manifest_package "$D/AndroidManifest.xml")
  if [ -n "$p" ] && [ "$p" != "$APP" ]; then PACKAGES+=("$p"); fi
done
for a in "${TEST[@]}"; do
  printf '%s\n' "${COMPILE[@]}" | grep -qxF "$a" || unpack "$a" "$OUT/test-classes"
done

# --auto-add-overlay takes the names only a library defines; no --non-constant-id, so ids are final
aapt package -f -m --auto-add-overlay --no-crunch -M "$MANIFEST" "${RES[@]}" -I "$FRAMEWORK_RES" \
  -J "$GEN" --extra-packages "$(printf '%s\n' "${PACKAGES[@]}" | sort -u | paste -sd: -)" -F "$AAR/resources.ap_"
cp "$MANIFEST" "$AAR/AndroidManifest.xml"
echo "$STAMP" > "$AAR/stamp"
echo "aapt-build: ${#COMPILE[@]} AARs, R for $APP and ${#PACKAGES[@]} library packages"
