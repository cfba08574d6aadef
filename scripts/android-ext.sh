#!/bin/bash
# Builds <out>/android-ext.apk: a resource package named "android" (id 0x01, aapt -x) that declares the
# framework attributes, colours and dimensions of the android-all jar (API 35) that Debian's framework-res.apk
# (API 29) lacks, with their real ids (read from android.R$attr/$color/$dimen by javap), so aapt v1 can link
# android:lStar, android:localeConfig, android:windowSplashScreenBackground, @android:color/system_accent1_100,
# @android:dimen/system_app_widget_background_radius (Glance), ... At run time Robolectric takes their values
# from android-all; the placeholders here only serve linking.
# The attributes carry no format (aapt then takes any value type); enum/flag values are not known.
# Usage: android-ext.sh <android-all.jar> <framework-res.apk> <outdir>
set -euo pipefail
JAR=$1; FW=$2; OUT=$3
mkdir -p "$OUT/ext/res/values" "$OUT/ext/cls"
unzip -q -o "$JAR" 'android/R$attr.class' 'android/R$color.class' 'android/R$dimen.class' -d "$OUT/ext/cls"
aapt dump resources "$FW" 2>/dev/null | grep -oE "android:(attr|color|dimen)/[A-Za-z0-9_]+" | sed 's#android:##' | sort -u > "$OUT/ext/fw.txt"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  for t in attr color dimen; do
    javap -constants -cp "$OUT/ext/cls" "android.R\$$t" | sed -nE "s#.*public static final int ([A-Za-z0-9_]+) = ([0-9]+);#$t/\1 \2#p"
  done | awk 'NR==FNR { have[$1] = 1; next } !($1 in have) {
      split($1, a, "/"); t = a[1]; n = a[2]
      if (t == "attr") printf "  <attr name=\"%s\"/>\n", n
      else if (t == "color") printf "  <color name=\"%s\">#00000000</color>\n", n
      else printf "  <dimen name=\"%s\">0dp</dimen>\n", n
      printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", t, n, $2 }' "$OUT/ext/fw.txt" -
  echo '</resources>'
} > "$OUT/ext/res/values/attrs.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$OUT/ext/AndroidManifest.xml"
aapt package -f -x -M "$OUT/ext/AndroidManifest.xml" -S "$OUT/ext/res" -F "$OUT/android-ext.apk"
echo "android-ext: $(grep -c '<public ' "$OUT/ext/res/values/attrs.xml") attributes, colours and dimensions newer than framework-res.apk"
