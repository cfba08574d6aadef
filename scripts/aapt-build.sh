#!/bin/bash
# Builds the resource APK for Robolectric with Debian's aapt (v1).
# Usage: aapt-build.sh <basedir> <outdir> <android-all.jar> <classpath file>
#  - res/values/public.xml is generated from the committed R.java, so its ids stay fixed
#  - the resources of every AAR on the class path (the .aar beside each jar that
#    scripts/prepare-android-deps.sh made from it) are merged as overlays, and R classes for their
#    packages, and for the libraries in this tree (ch.quavivia.nassync), go to <outdir>/generated-sources/aapt
set -euo pipefail
BASE=$1; OUT=$2; ANDROID_ALL=$3; CP=$4
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
RJAVA=$BASE/src/main/java/fr/quavivia/kairos/R.java
command -v aapt >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install android-framework-res" >&2; exit 1; }
[ -f "$BASE/src/main/AndroidManifest.xml" ] || { echo "aapt-build: no src/main/AndroidManifest.xml, no resource apk"; exit 0; }
mkdir -p "$OUT/aapt/public-res/values" "$OUT/aapt/java" "$OUT/generated-sources/aapt"
# framework attributes, colours, dimensions newer than API 29 (android:lStar, android:localeConfig, ...)
[ "$OUT/aapt/android-ext.apk" -nt "$BASE/scripts/android-ext.sh" ] || "$BASE/scripts/android-ext.sh" "$ANDROID_ALL" "$FW" "$OUT/aapt" > "$OUT/aapt/android-ext.log" 2>&1 \
  || { cat "$OUT/aapt/android-ext.log" >&2; exit 1; }
"$BASE/scripts/gen-public-xml.sh" "$RJAVA" > "$OUT/aapt/public-res/values/public.xml"
# the AARs' res/ folders and packages
rm -rf "$OUT/aar"; mkdir -p "$OUT/aar/res"
EXTRA_S=(); PKGS=(ch.quavivia.nassync); i=0
for jar in $(tr ':' ' ' < "$CP"); do
  aar=${jar%.jar}.aar; [ -f "$aar" ] || continue
  i=$((i+1)); n=$i-$(basename "$aar" .aar); t=$OUT/aar/tmp/$n; mkdir -p "$t"
  unzip -q -o "$aar" 'res/*' 'AndroidManifest.xml' -d "$t" 2>/dev/null || true
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t/AndroidManifest.xml" 2>/dev/null | head -1)
  if [ -d "$t/res" ] && [ -n "$(ls -A "$t/res")" ]; then
    # aapt v1 knows no <id name=".."/> shorthand
    find "$t/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)" ?/>#<item type="id" name="\1"/>#g' {} +
    mv "$t/res" "$OUT/aar/res/$n"; EXTRA_S+=(-S "$OUT/aar/res/$n")
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
rm -rf "$OUT/aar/tmp"
EXTRA_PKGS=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
rm -rf "$OUT/aapt/java"; mkdir -p "$OUT/aapt/java"
ASSETS=""; [ -d "$BASE/src/main/assets" ] && ASSETS="$BASE/src/main/assets"
# The manifest for the tests (aapt wants the file name AndroidManifest.xml): the app's own, plus what
# androidx.compose.ui:ui-test-manifest would merge in for createComposeRule() (a bare ComponentActivity).
# Robolectric reads activities/providers from the compiled copy in the apk, and the Application class,
# package, targetSdk and receivers from the text file (test_config.properties: android_merged_manifest).
mkdir -p "$OUT/aapt/manifest"
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
  "$BASE/src/main/AndroidManifest.xml" > "$OUT/aapt/manifest/AndroidManifest.xml"
set +e
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$OUT/aapt/manifest/AndroidManifest.xml" \
  -I "$FW" -I "$OUT/aapt/android-ext.apk" \
  -S "$BASE/src/main/res" -S "$OUT/aapt/public-res" "${EXTRA_S[@]}" \
  ${ASSETS:+-A "$ASSETS"} \
  ${EXTRA_PKGS:+--extra-packages "$EXTRA_PKGS"} --non-constant-id \
  -J "$OUT/aapt/java" --output-text-symbols "$OUT/aapt" \
  -F "$OUT/aapt/resources.ap_" > "$OUT/aapt/aapt.log" 2>&1
rc=$?; set -e
# the two -I packages named "android" make aapt warn about every newer attribute: hide those lines
grep -vE '^ResourceType W .*(entry count inconsistent|is beyond type entryCount|is larger than entry count)|^warning: Package not found for resource #01' "$OUT/aapt/aapt.log" >&2 || true
[ $rc -eq 0 ] || { echo "aapt failed ($rc)" >&2; exit $rc; }
# Check: every id in R.java is the id aapt gave (aapt already fails on a public name not defined in res/).
awk 'NR==FNR { want[$2" "$3]=$4; next }
     { if (($2" "$3) in want && want[$2" "$3] != $4) { print "id mismatch: " $0 " vs R.java " want[$2" "$3]; bad=1 } }
     END { exit bad }' \
  <(awk '/static final class/{for(i=1;i<=NF;i++) if($i=="class") t=$(i+1)} /static (final )?int [A-Za-z0-9_]+ *=/{n=$0; sub(/.*static (final )?int[ \t]+/,"",n); v=n; sub(/[ \t]*=.*/,"",n); sub(/.*=[ \t]*/,"",v); sub(/;.*/,"",v); print "int", t, n, tolower(v)}' "$RJAVA") \
  "$OUT/aapt/R.txt"
# Library R classes (everything but the app's own R, which is committed).
rm -rf "$OUT/generated-sources/aapt"; mkdir -p "$OUT/generated-sources/aapt"
( cd "$OUT/aapt/java" && find . -name R.java ! -path './fr/quavivia/kairos/R.java' -exec cp --parents {} "$OUT/generated-sources/aapt/" \; )
echo "aapt-build: $(grep -c . "$OUT/aapt/R.txt") resources, apk $OUT/aapt/resources.ap_"
