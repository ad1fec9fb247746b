#!/bin/sh
# Puts the AAR dependencies' classes on the classpath (target/classes, or target/test-classes for test-scope ones)
# and makes R and the resource APK with Debian's aapt from the app's and the AARs' resources.
# Called by Maven in generate-sources, after dependency:list wrote target/aars.txt.
set -e
FRAMEWORK_RES=$1
T=target
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r
RES="-S src/main/res"
unjar() { [ ! -f "$1" ] || unzip -qq -o "$1" -d "$2"; }
for line in $(sed -n 's/^ *\([^ ]*:aar:[^ ]*\).*/\1/p' $T/aars.txt); do
  scope=$(echo "$line" | cut -d: -f5)
  file=$(echo "$line" | cut -d: -f6-)
  name=$(basename "$file" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$file" -d "$dir"
  fi
  out=$T/classes
  [ "$scope" = test ] && out=$T/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do unjar "$jar" $out; done
  if [ "$scope" != test ] && [ -d "$dir/res" ]; then RES="$RES -S $dir/res"; fi
done
rm -rf $T/classes/META-INF $T/test-classes/META-INF
PACKAGES=android.support.v7.appcompat:android.support.compat:android.support.design:android.support.coreui:android.support.coordinatorlayout:android.support.transition:android.support.v7.recyclerview:android.support.v7.cardview:android.support.mediacompat:com.afollestad.materialdialogs:me.zhanghai.android.materialprogressbar:com.daimajia.swipe:com.bumptech.glide
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
  $RES -A src/main/assets --extra-packages $PACKAGES -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_resources=$PWD/src/main/res
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.garbelix.weather.channel
PROPS
