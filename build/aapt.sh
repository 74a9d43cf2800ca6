#!/bin/bash
# Unpacks the AAR dependencies (classes into target/classes, resources for aapt) and
# compiles src/main/res with them into R classes and the resource package Robolectric reads.
# Own packages with no R.java of their own get theirs here too.
set -e
T=target
OWN="com.Renrivo.android.slitte.widgets:com.Renrivo.android.barcode:com.Renrivo.android.sdk:com.Renrivo.android.C2DMLibrary:com.Renrivo.android.slidernine"
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES="-S src/main/res"; PKGS="$OWN"
for a in $T/aar/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' >/dev/null
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*' >/dev/null; done
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    RES="$RES -S $d/res"
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES -A src/main/assets \
  --extra-packages "$PKGS" -J $T/generated-sources/r -F $T/resources.ap_ \
  -I /usr/share/android-framework-res/framework-res.apk
echo "android_resource_apk=$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
