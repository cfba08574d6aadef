#!/bin/bash
# Builds <out>/android-ext.apk: a resource package named "android" (id 0x01, aapt -x) that declares the
# framework attributes of the android-all jar (API 35) that Debian's framework-res.apk (API 29) lacks,
# with their real ids (read from android.R$attr by javap), so aapt v1 can link android:lStar,
# android:localeConfig, android:dataExtractionRules, android:windowSplashScreenBackground, ...
# The attributes carry no format (aapt then takes any value type); enum/flag values are not known.
# Usage: android-ext.sh <android-all.jar> <framework-res.apk> <outdir>
set -euo pipefail
JAR=$1; FW=$2; OUT=$3
mkdir -p "$OUT/ext/res/values" "$OUT/ext/cls"
unzip -q -o "$JAR" 'android/R$attr.class' -d "$OUT/ext/cls"
javap -constants -cp "$OUT/ext/cls" 'android.R$attr' | sed -nE 's/.*public static final int ([A-Za-z0-9_]+) = ([0-9]+);/\1 \2/p' > "$OUT/ext/attrs-all.txt"
aapt dump resources "$FW" 2>/dev/null | grep -oE "android:attr/[A-Za-z0-9_]+" | sed 's#android:attr/##' | sort -u > "$OUT/ext/attrs-fw.txt"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  awk 'NR==FNR { have[$1] = 1; next } !($1 in have) { printf "  <attr name=\"%s\"/>\n  <public type=\"attr\" name=\"%s\" id=\"0x%08x\"/>\n", $1, $1, $2 }' \
    "$OUT/ext/attrs-fw.txt" "$OUT/ext/attrs-all.txt"
  echo '</resources>'
} > "$OUT/ext/res/values/attrs.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$OUT/ext/AndroidManifest.xml"
aapt package -f -x -M "$OUT/ext/AndroidManifest.xml" -S "$OUT/ext/res" -F "$OUT/android-ext.apk"
echo "android-ext: $(grep -c '<attr ' "$OUT/ext/res/values/attrs.xml") attributes newer than framework-res.apk"
