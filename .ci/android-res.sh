#!/usr/bin/env bash
# Unpacks the support library AARs onto the class path and makes R and resources.ap_ with Debian's aapt.
set -euo pipefail
T="$1"
top="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-x"
res=() pkgs=()
for a in "$T"/aar/*.aar; do
  n="$(basename "$a" .aar)"; d="$T/aar-x/$n"
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d.tmp"
    # exit 11: a classes.jar that holds nothing but META-INF
    [ ! -f "$d.tmp/classes.jar" ] || unzip -qo "$d.tmp/classes.jar" -x 'META-INF/*' -d "$T/classes" || [ $? -eq 11 ]
    mv "$d.tmp" "$d"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for a in "$T"/aar-test/*.aar; do
  [ -f "$a" ] || continue
  d="$T/aar-x/test-$(basename "$a" .aar)"
  [ -d "$d" ] || { unzip -qo "$a" -d "$d.tmp" && unzip -qo "$d.tmp/classes.jar" -x 'META-INF/*' -d "$T/test-classes" && mv "$d.tmp" "$d"; }
done
extra="$(IFS=:; echo "${pkgs[*]}")"
aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -S "$top/src/main/res" "${res[@]}" \
  --extra-packages "$extra" -M "$top/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.pellator.traverclient
P
