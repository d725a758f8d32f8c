#!/bin/bash
# Unpacks the AAR dependencies into target/classes and compiles the resources with aapt into R classes and target/resources.ap_.
set -e
T=$PWD/target; A=$T/aar; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $A $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
S=(); P=com.karumi.dexter
for f in $T/aars/*.aar; do
  d=$A/$(basename $f .aar); rm -rf $d; unzip -q -o $f -d $d
  if [ "$(basename $d)" != library-3.4.0 ]; then
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -q -o $j -d $T/classes; done
  fi
  if [ -n "$(ls -A $d/res 2>/dev/null)" ]; then
    sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' $d/res/values*/*.xml 2>/dev/null || true
    S+=(-S $d/res); P=$P:$(sed -nE 's/.*package="([^"]*)".*/\1/p' $d/AndroidManifest.xml | head -1)
  fi
done
L=$T/lstar; mkdir -p $L/res/values
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > $L/AndroidManifest.xml
echo '<resources><public type="attr" name="lStar" id="0x01010647"/><attr name="lStar" format="float"/></resources>' > $L/res/values/values.xml
aapt package -f -x -M $L/AndroidManifest.xml -S $L/res -I $FW -F $L/lstar.apk
if ! aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -I $FW -I $L/lstar.apk \
    --extra-packages $P -J $T/generated-sources/r -F $T/resources.ap_ 2> $T/aapt.log; then cat $T/aapt.log; exit 1; fi
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.videomusic.videoplayer.video.music.player\n' \
  $T/resources.ap_ $PWD/src/main/AndroidManifest.xml > $T/test-classes/com/android/tools/test_config.properties
