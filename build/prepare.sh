#!/bin/bash
# Unpacks the AARs (Maven puts none on a class path), then makes R with Debian's aapt and writes
# Robolectric's test_config.properties. Called by the pom in generate-sources: prepare.sh <target> <package>
set -e
T=$1; PKG=$2; cd "$(dirname "$0")/.."
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
unpack() { # <aar> <classes dir>
  local d="$T/aar/$(basename "$1" .aar)"
  [ -d "$d" ] && return
  unzip -qo "$1" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -d "$2" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 2>/dev/null || [ $? = 11 ]
  done
}
for a in "$T"/aar-files/main/*.aar; do unpack "$a" "$T/classes"; done
for a in "$T"/aar-files/test/*.aar; do [ -f "$T/aar-files/main/$(basename "$a")" ] || unpack "$a" "$T/test-classes"; done
pkgs=com.ixtatia.datetimepicker:de.tickeos.mobileshop.ticketmanager.cynenix:com.ixrerex.nv
res=()
for a in "$T"/aar-files/main/*.aar; do
  d="$T/aar/$(basename "$a" .aar)"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"; fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$pkgs" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=$PKG
P
