#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars (classes into target/classes,
# res/ to aapt), has Debian's aapt make R.java and target/resources.ap_, and tells Robolectric
# where they are (target/test-classes/com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
# javac alone sees android-all's Context and ContextWrapper without the hidden getUser() (see
# StripHidden.java); after the compile they leave target/classes, so the tests run the real ones.
hidden=(android/content/Context android/content/ContextWrapper)
if [ "${1:-}" = --after-compile ]; then
  for c in "${hidden[@]}"; do rm -f "$T/classes/$c.class"; done
  exit 0
fi
framework=$1 androidall=$2 asm=$3
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=() pkgs=()
for a in "$T"/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    # exit code 11: the jar holds nothing outside META-INF (support-v4 is only a bundle)
    [ ! -f "$j" ] || unzip -qqo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
own=()
[ -d src/main/res ] && own+=(-S src/main/res)
[ -d src/main/assets ] && own+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${own[@]}" "${res[@]}" \
  -I "$framework" --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
java -cp "$asm" build/StripHidden.java "$androidall" "$T/classes" "${hidden[@]/%/#getUser}"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -n 1)
PROPS
