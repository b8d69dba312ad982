#!/bin/bash
# Build step run by mvn (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, puts their classes where javac and surefire see them, and runs Debian's aapt over the
# app's and the AARs' resources to make R (final ids) and the resource package Robolectric loads.
set -e
T=target
mkdir -p $T/aar $T/classes $T/aar-test-classes/com/android/tools $T/generated-sources/r
pkgs="io.flutter.plugins.urllauncher"
sdirs=""
for f in $T/aars/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$f" -d "$d"
    if unzip -p "$d/classes.jar" 2>/dev/null | grep -aq "android/support/v7/widget/RecyclerView"; then
      java -cp "$(ls $T/tools/*.jar | tr '\n' :)" build/Jetify.java "$d/classes.jar" "$d/jetified.jar" && mv "$d/jetified.jar" "$d/classes.jar"
    fi
    case "$n" in androidx.test*) out=$T/aar-test-classes ;; *) out=$T/classes ;; esac
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -x 'META-INF/*' -d "$out" 2>/dev/null || true; done
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
      find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
      # android:lStar (API 31) is unknown to this framework-res; an own attr keeps R's field name.
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' {} +
    fi
    touch "$d/.done"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    pkgs="$pkgs:$p"; sdirs="$sdirs -S $d/res"
  fi
done
args=""
[ -d src/main/res ] && args="-S src/main/res"
[ -d src/main/assets ] && args="$args -A src/main/assets"
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -M src/main/AndroidManifest.xml $args $sdirs \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/aar-test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.fenvelin.ecard
P
