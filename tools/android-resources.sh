#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
# 1. unpacks every AAR that maven-dependency-plugin copied to target/aar-files/{main,test},
#    puts its classes.jar (and libs/*.jar) into target/classes or target/test-classes;
# 2. compiles the app's res together with the main AARs' res with aapt, writing R.java for the
#    manifest package, com.zaltator.protocolz5 and each AAR package with resources, and the
#    resource apk Robolectric loads (target/android/resources.ap_).
set -euo pipefail
base=$1 target=$2 framework=$3

unpack() { # kind classes-dir
  local kind=$1 out=$2 aar name dir
  mkdir -p "$out"
  for aar in "$target/aar-files/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$target/aar/$kind/$name"
    if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
      rm -rf "$dir" && mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      # aapt 1 rejects the short <id name="x"/> form some AARs use
      if [ -d "$dir/res/values" ]; then
        sed -i -E 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g' "$dir"/res/values/*.xml
      fi
      touch "$dir/.done"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$out"
    done
  done
  return 0
}
unpack main "$target/classes"
unpack test "$target/test-classes"

res_args=(-S "$base/src/main/res")
packages=com.zaltator.protocolz5
for dir in "$target"/aar/main/*/; do
  if [ -d "$dir/res" ] && [ -s "$dir/R.txt" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done
asset_args=()
[ -d "$base/src/main/assets" ] && asset_args=(-A "$base/src/main/assets")

mkdir -p "$target/generated-sources/r" "$target/android"
if ! aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
    "${res_args[@]}" "${asset_args[@]}" --extra-packages "$packages" \
    -J "$target/generated-sources/r" --output-text-symbols "$target/android" \
    -F "$target/android/resources.ap_" > "$target/android/aapt.log" 2>&1; then
  cat "$target/android/aapt.log" >&2
  exit 1
fi
