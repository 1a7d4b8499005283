#!/usr/bin/env bash
# Compiles Android resources with Debian's aapt and makes unpacked AARs usable by javac/Robolectric.
#   $1 = project basedir, $2 = build dir (target)
# Expects maven-dependency-plugin:copy-dependencies to have copied every AAR into $2/aar-files/.
# Produces:
#   $2/generated-sources/aapt/**/R.java      R for the app package + every AAR package (--extra-packages)
#   $2/android-resources.ap_                 resource apk (resources.arsc + compiled xml + assets) for Robolectric
#   $2/classes/**                            classes of every AAR's classes.jar (and libs/*.jar), so they are on
#                                            both javac's and surefire's class path
set -euo pipefail
BASE=$(cd "$1" && pwd); OUT=$(cd "$2" && pwd)
AARS="$OUT/aars"
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
AAPT="${AAPT:-aapt}"
if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  # Fresh machine: install Debian's aapt (Android 10) + framework-res.apk (API 29) when we are root.
  if [ "$(id -u)" = 0 ] && command -v apt-get >/dev/null && [ -z "${NO_APT_INSTALL:-}" ]; then
    echo "android-res.sh: installing aapt android-framework-res with apt-get" >&2
    export DEBIAN_FRONTEND=noninteractive
    apt-get install -y -q aapt android-framework-res >&2 ||
      { apt-get update -q >&2 && apt-get install -y -q aapt android-framework-res >&2; } || true
  fi
  command -v "$AAPT" >/dev/null || { echo "android-res.sh: '$AAPT' not found: apt-get install aapt android-framework-res" >&2; exit 1; }
  [ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }
fi

GEN="$OUT/generated-sources/aapt"
APK="$OUT/android-resources.ap_"
mkdir -p "$OUT/classes" "$OUT/tmp"   # tmp: java.io.tmpdir of the test JVM (Robolectric unpacks ~190 MB of native-runtime fonts/ICU there)

app_pkg=$(tr '\n' ' ' < "$BASE/src/main/AndroidManifest.xml" | grep -o '[[:space:]]package="[^"]*"' | head -1 | sed 's/.*="\(.*\)"/\1/')
res_args=(-S "$BASE/src/main/res")      # first -S wins: the app's own resources override the libraries'
pkgs=()
stamp="$OUT/classes/.aar-classes-extracted"
extract=1; [ -f "$stamp" ] && extract=0
shopt -s nullglob
unz() { # unz ZIP DESTDIR
  mkdir -p "$2"; if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
for a in "$OUT"/aar-files/*.aar; do   # unpack each AAR once (re-unpack when the .aar is newer)
  d="$AARS/$(basename "$a" .aar)"
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; unz "$a" "$d"; touch "$d"; extract=1
    # aapt2-only syntax that aapt (v1) rejects: <id name="x"/>  ->  <item type="id" name="x"/>
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
done
for d in "$AARS"/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | grep -o '[[:space:]]package="[^"]*"' | head -1 | sed 's/.*="\(.*\)"/\1/')
    if [ -n "$p" ] && [ "$p" != "$app_pkg" ]; then pkgs+=("$p"); fi
  fi
  if [ $extract = 1 ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      unz "$j" "$OUT/classes"
    done
    rm -f "$OUT/classes/META-INF/MANIFEST.MF"
  fi
done
touch "$stamp"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

# Skip aapt when nothing changed, so an unchanged R.java does not make javac recompile everything.
inputs=("$BASE/src/main/res" "$BASE/src/main/AndroidManifest.xml" "$OUT/aar-files" "${BASH_SOURCE[0]}")
[ -d "$BASE/src/main/assets" ] && inputs+=("$BASE/src/main/assets")
if [ -f "$APK" ] && [ -d "$GEN" ] && [ -z "$(find "${inputs[@]}" -newer "$APK" -print -quit)" ]; then exit 0; fi
rm -rf "$GEN"; mkdir -p "$GEN"

asset_args=(); [ -d "$BASE/src/main/assets" ] && asset_args=(-A "$BASE/src/main/assets")

"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" ${extra:+--extra-packages "$extra"} \
  --output-text-symbols "$OUT" \
  -F "$APK"
