#!/usr/bin/env bash
# Makes the AAR dependencies of pom.xml usable by Maven (run once before mvn; idempotent).
#
# Maven cannot read classes from an .aar (they sit in a nested classes.jar), and many AndroidX POMs
# refer to AAR-only artifacts without <type>aar</type>. This script
#   1. installs a tiny Maven build extension, local.build:aar-as-jar:1.0 (just a components.xml),
#      that maps dependency type "aar" to the file <artifactId>-<version>.jar and puts it on the
#      class path (pom.xml loads it with <build><extensions>);
#   2. asks Maven which <artifactId>-<version>.jar files of the dependency closure are missing,
#      downloads the .aar of each (ordinary resolution, from a throw-away project), turns it into a
#      jar (classes.jar with any libs/*.jar merged in) and installs that jar into the local
#      repository next to the .aar and the original POM (maven-install-plugin install-file);
#   3. repeats until the whole closure (compile + test scope, and the plugins) resolves;
# The AARs' resources and R classes are made by scripts/aapt-build.sh during the build.
set -euo pipefail
cd "$(dirname "$0")/.."
MVN="${MVN:-mvn} -B -Dstyle.color=never"
INSTALL_PLUGIN=org.apache.maven.plugins:maven-install-plugin:3.1.4
WORK=$(mktemp -d)
trap 'rm -rf "$WORK"' EXIT

LOCAL_REPO=$(cd "$WORK" && $MVN -q help:evaluate -Dexpression=settings.localRepository -DforceStdout 2>/dev/null \
             | sed 's/\x1b\[[0-9;]*m//g' | tail -1 || true)
[ -d "$LOCAL_REPO" ] || { echo "prepare-android-deps: cannot find the local repository ($LOCAL_REPO)" >&2; exit 1; }

# 1. the build extension
if [ ! -f "$LOCAL_REPO/local/build/aar-as-jar/1.0/aar-as-jar-1.0.jar" ]; then
  mkdir -p "$WORK/ext/META-INF/plexus"
  cat > "$WORK/ext/META-INF/plexus/components.xml" <<'XML'
<component-set>
  <components>
    <component>
      <role>org.apache.maven.artifact.handler.ArtifactHandler</role>
      <role-hint>aar</role-hint>
      <implementation>org.apache.maven.artifact.handler.DefaultArtifactHandler</implementation>
      <configuration>
        <type>aar</type>
        <extension>jar</extension>
        <packaging>aar</packaging>
        <language>java</language>
        <addedToClasspath>true</addedToClasspath>
      </configuration>
    </component>
  </components>
</component-set>
XML
  (cd "$WORK/ext" && jar cf "$WORK/aar-as-jar-1.0.jar" META-INF)
  (cd "$WORK" && $MVN -q $INSTALL_PLUGIN:install-file -Dfile="$WORK/aar-as-jar-1.0.jar" \
      -DgroupId=local.build -DartifactId=aar-as-jar -Dversion=1.0 -Dpackaging=jar -DgeneratePom=true)
fi

# an .aar as a plain jar: classes.jar, with libs/*.jar merged in (an empty jar if it has no classes)
aar_to_jar() { # $1=aar $2=out.jar
  local d; d=$(mktemp -d -p "$WORK")
  mkdir -p "$d/x" "$d/c"
  unzip -q -o "$1" -d "$d/x"
  [ -f "$d/x/classes.jar" ] && (cd "$d/c" && unzip -q -o "$d/x/classes.jar")
  for l in "$d"/x/libs/*.jar; do [ -f "$l" ] && (cd "$d/c" && unzip -q -o "$l" -x 'META-INF/MANIFEST.MF' 2>/dev/null || true); done
  (cd "$d/c" && jar cf "$2" .)
  rm -rf "$d"
}


for round in $(seq 1 10); do
  log=$WORK/resolve.log
  if $MVN -U dependency:resolve dependency:resolve-plugins >"$log" 2>&1; then
    echo "prepare-android-deps: all dependencies resolve (round $round)"
    exit 0
  fi
  # "The following artifacts could not be resolved: g:a:jar:v, g:a:jar:v: Could not find ..."
  missing=$(sed -n 's/.*The following artifacts could not be resolved: \(.*\)/\1/p' "$log" | head -1 | sed 's/: .*//' \
              | tr ',' '\n' | sed 's/^ *//;s/ *$//' | grep -v '^$' || true)
  [ -n "$missing" ] || missing=$(grep -oE 'Could not find artifact [^ ]+' "$log" | sed 's/Could not find artifact //' | sort -u || true)
  if [ -z "$missing" ]; then
    echo "prepare-android-deps: Maven failed for another reason:" >&2; grep -E 'ERROR' "$log" | head -20 >&2; exit 1
  fi
  echo "prepare-android-deps: round $round: $(echo "$missing" | wc -l) jar(s) to make from AARs"
  # download every .aar in one Maven run, from a throw-away project that has no extension
  mkdir -p "$WORK/fetch" "$WORK/install" "$WORK/jars"
  {
    echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
    echo '<groupId>fetch</groupId><artifactId>fetch</artifactId><version>1</version><dependencies>'
    while IFS=: read -r g a t v; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type>"
      echo "<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done <<< "$missing"
    echo '</dependencies></project>'
  } > "$WORK/fetch/pom.xml"
  (cd "$WORK/fetch" && $MVN -q dependency:resolve >/dev/null 2>&1) || true
  # convert, then install all of them in one Maven run
  failed=0
  {
    echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
    echo '<groupId>install</groupId><artifactId>install</artifactId><version>1</version><packaging>pom</packaging>'
    echo '<build><plugins><plugin><groupId>org.apache.maven.plugins</groupId><artifactId>maven-install-plugin</artifactId><version>3.1.4</version><executions>'
    n=0
    while IFS=: read -r g a t v; do
      aar=$LOCAL_REPO/${g//.//}/$a/$v/$a-$v.aar
      [ -f "$aar" ] || (cd "$WORK/fetch" && $MVN -q dependency:get -Dtransitive=false -Dartifact="$g:$a:$v:aar" >/dev/null 2>&1) || true
      if [ ! -f "$aar" ]; then
        echo "prepare-android-deps: neither a jar nor an aar is served for $g:$a:$v: pin a served version in <dependencyManagement>" >&2
        failed=1; continue
      fi
      n=$((n+1)); jarf=$WORK/jars/$n.jar
      aar_to_jar "$aar" "$jarf"
      echo "<execution><id>i$n</id><phase>validate</phase><goals><goal>install-file</goal></goals><configuration>"
      echo "<file>$jarf</file><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><packaging>jar</packaging><generatePom>false</generatePom>"
      echo "</configuration></execution>"
    done <<< "$missing"
    echo '</executions></plugin></plugins></build></project>'
  } > "$WORK/install/pom.xml"
  [ $failed = 0 ] || exit 1
  (cd "$WORK/install" && $MVN -q validate) || { echo "prepare-android-deps: install failed" >&2; exit 1; }
  rm -rf "$WORK/fetch" "$WORK/install" "$WORK/jars"
done
echo "prepare-android-deps: still unresolved after 10 rounds" >&2
exit 1
