#!/bin/bash
# Build step run by Maven in generate-sources (see pom.xml): unpacks the AARs that Maven copied, puts their
# classes on both class paths, runs Debian's aapt over the app's and the libraries' resources (R classes
# and the resource package), and writes Robolectric's test_config.properties.
set -euo pipefail
BUILD="$1"; FRAMEWORK="$2"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
UNPACKED="$BUILD/aar-unpacked"; GEN="$BUILD/generated-sources/r"
mkdir -p "$UNPACKED" "$GEN" "$BUILD/classes" "$BUILD/test-classes/com/android/tools"

unpack() { # aar file, classes dir
  local name; name="$(basename "$1" .aar)"
  local dir="$UNPACKED/$name"
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$1" -d "$dir"
    # aapt 1 rejects the short <id name="x"/> form of newer AARs
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    touch "$dir/.done"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qq -o "$jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; }
  done
  return 0
}
for aar in "$BUILD"/aar/*.aar; do unpack "$aar" "$BUILD/classes"; done
for aar in "$BUILD"/aar-test/*.aar; do [ -f "$aar" ] && unpack "$aar" "$BUILD/test-classes"; done

RES=(-S "$ROOT/src/main/res"); ASSETS=(); PKGS=()
[ -d "$ROOT/src/main/assets" ] && ASSETS+=(-A "$ROOT/src/main/assets")
for dir in "$UNPACKED"/*/; do
  case "$dir" in */monitor-*|*/espresso-*) continue;; esac
  [ -d "$dir/res" ] && RES+=(-S "$dir/res")
  [ -d "$dir/assets" ] && ASSETS+=(-A "$dir/assets")
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  [ -n "$pkg" ] && PKGS+=("$pkg")
done
EXTRA="$(IFS=:; echo "${PKGS[*]}")"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$ROOT/src/main/AndroidManifest.xml" \
  "${RES[@]}" "${ASSETS[@]}" -I "$FRAMEWORK" -J "$GEN" --extra-packages "$EXTRA" -F "$BUILD/app.ap_"

cat > "$BUILD/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$BUILD/app.ap_
android_custom_package=cas.happy.birthday.photo.frames
PROPS
