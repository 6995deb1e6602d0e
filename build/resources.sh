#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied by Maven into target/aars), puts their classes on the class path
# (target/classes) and runs Debian's aapt over the app's and the AARs' resources: R.java for the app and for
# each library package, plus the resource APK and the config Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$PWD/target
gen=$out/generated-sources/r
apk=$out/app.ap_
mkdir -p $out/classes $out/aar-classes "$gen"
res_args=() pkgs=()
for aar in $out/aars/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out/aar-classes; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in $out/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  dir=${aar%.aar}
  [ -d "$dir" ] || { mkdir -p "$dir" $out/test-classes && unzip -qo "$aar" -d "$dir" && unzip -qo "$dir/classes.jar" -d $out/test-classes; }
done
# the AARs' classes go on Maven's class paths through $out/classes
[ -f $out/classes/.aars ] || { cp -r $out/aar-classes/. $out/classes/ && touch $out/classes/.aars; }
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay --extra-packages "$extra" -F "$apk"
mkdir -p $out/test-classes/com/android/tools
cat > $out/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.dravinor.animem2o
PROPS
