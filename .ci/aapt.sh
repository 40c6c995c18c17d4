#!/usr/bin/env bash
# Build step (run by pom.xml at generate-sources): Debian's aapt makes R.java for the app and for the
# support packages from src/main/res and the unpacked AARs' res/, and packages the resource apk and the
# test_config.properties that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
root=$(pwd)
gen=target/generated-sources/r
out=target/android
cfg=target/test-classes/com/android/tools
mkdir -p "$gen" "$out" "$cfg" src/main/assets
res=(-S src/main/res)
pkgs=()
for a in target/aars/*.aar; do
  d=${a%.aar}
  [ "$d/AndroidManifest.xml" -nt "$a" ] || { rm -rf "$d"; unzip -qo "$a" -d "$d"; touch "$d/AndroidManifest.xml"; }
  [ -f "$d/classes.jar" ] || (cd "$d" && jar cf classes.jar -C . AndroidManifest.xml)
  [ -d "$d/res" ] || continue
  res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
aapt package -f -m -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/resources.apk"
cat > "$cfg/test_config.properties" <<CFG
android_resource_apk=$root/$out/resources.apk
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.bratetix.iddzb
CFG
