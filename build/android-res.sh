#!/bin/bash
# Unpacks the support library's AARs (classes into the class path, res for aapt), compiles the app's
# res with them through Debian's aapt, and tells Robolectric where the compiled resources are.
set -e
cd "$(dirname "$0")/.."
t=${1:-target}
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() pkgs=()
for dir in aars test-aars; do
  into=$t/classes; [ $dir = test-aars ] && into=$t/test-classes
  for aar in $t/$dir/*.aar; do
    [ -e "$aar" ] || continue
    x=${aar%.aar}
    [ -d "$x" ] || unzip -qo "$aar" -d "$x"
    if [ -f "$x/classes.jar" ]; then unzip -qo "$x/classes.jar" -d $into -x "META-INF/*" 2>/dev/null || [ $? = 11 ]; fi
    if [ $dir = aars ] && [ -d "$x/res" ] && [ -n "$(ls "$x/res")" ]; then
      res+=(-S "$x/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$(cd $t && pwd)/resources.ap_
android_custom_package=personal.mbbibbo.screenfilter
P
