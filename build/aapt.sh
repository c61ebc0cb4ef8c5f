#!/usr/bin/env bash
# Joins the unpacked AARs to the build and runs Debian's aapt: R.java for the app and the
# libraries that read their own R, and the resource package Robolectric loads.
# Arguments: the folder of unpacked AARs, the generated-sources folder, the build folder.
set -euo pipefail
aars=$1 gen=$2 target=$3
mkdir -p "$gen" "$target/classes" "$target/test-classes"
res=()
for file in "$aars"/*.aar; do
  name=$(basename "$file" .aar)
  aar="$aars/$name"
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  out="$target/classes"
  case "$name" in monitor|tracing|espresso-idling-resource) out="$target/test-classes" ;; esac
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$out" -x 'META-INF/*'
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
done
[ -d stubs/android/res ] && res+=(-S stubs/android/res)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.coreui:android.support.mediacompat:android.support.transition:android.support.graphics.drawable:com.viewpagerindicator:com.yahoo.mobile.client.android.yahoosearchlibrary \
  -J "$gen" -F "$target/resources.ap_"
# the first commit keeps its own Manifest.java
rm -f "$gen/com/zalratec/contasty/Manifest.java"
cp src/main/AndroidManifest.xml "$target/AndroidManifest.xml"
config="$target/test-classes/com/android/tools"
mkdir -p "$config"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\n' \
  "$target/resources.ap_" "$target/AndroidManifest.xml" "$PWD/src/main/assets" > "$config/test_config.properties"
