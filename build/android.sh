#!/usr/bin/env bash
# Android part of the Maven build: unpacks the AARs' classes onto the class path and links the app's
# resources with the AARs' through aapt2, giving cn.ms.pages.R and the linked resources Robolectric reads.
# Usage: android.sh <project dir> <framework-res.apk> [build dir]
set -euo pipefail
base=$1 framework=$2 t=${3:-$1/target}
mkdir -p "$t/aar-x" "$t/aapt" "$t/classes" "$t/test-classes/com/android/tools" "$t/assets" "$t/tmp"
unpack() { # aar, folder, classes dir
  local d=$t/aar-x/$2
  if [[ ! -d $d ]]; then
    mkdir -p "$d" && unzip -oq "$1" -d "$d"
  fi
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [[ -f $j ]] && unzip -oq "$j" -x 'META-INF/*' -d "$3"
  done
  return 0
}
packages=() zips=()
for a in "$t"/aar/*.aar; do
  n=$(basename "$a" .aar)
  unpack "$a" "$n" "$t/classes"
  d=$t/aar-x/$n
  if [[ -d $d/res ]] && [[ -n $(ls -A "$d/res") ]]; then
    [[ -f $t/aapt/$n.zip ]] || aapt2 compile --dir "$d/res" -o "$t/aapt/$n.zip"
    zips+=(-R "$t/aapt/$n.zip")
  fi
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2 || true)
  [[ -n $p ]] && packages+=("$p")
done
for a in "$t"/aar-test/*.aar; do
  [[ -f $a ]] && unpack "$a" "$(basename "$a" .aar)" "$t/test-classes"
done
rm -f "$t/aapt/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$t/aapt/app.zip"
rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" "${zips[@]}" -R "$t/aapt/app.zip" \
  --auto-add-overlay --java "$t/generated-sources/r" --custom-package cn.ms.pages --extra-packages "$extra" \
  -o "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$t/assets
android_custom_package=cn.ms.pages
PROPS
