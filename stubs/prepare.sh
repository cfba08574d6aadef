#!/bin/bash
# Prepares the test JVM's way to the stand-ins (pom.xml runs it before the tests), nothing committed:
#  - <output>/hosts: stubs/hosts with its stand-in addresses moved to a loopback net of this build's own
#    (127.A.B.x), so that test runs side by side on one machine don't fight over port 443;
#  - <output>/stubs.p12: one key for every host name that stubs/hosts leads to a stand-in;
#  - <output>/trust.p12: the trust store holding its certificate.
# Usage: prepare.sh <stubs dir> <output dir>
set -euo pipefail
stubs=$1 out=$2
keytool=${JAVA_HOME:+$JAVA_HOME/bin/}keytool
names=$(grep -v '^#' "$stubs/hosts" | awk '{for (i = 2; i <= NF; i++) if ($i != "localhost") print "dns:" $i}' | paste -sd, -)
rm -rf "$out" && mkdir -p "$out"
net="127.$((RANDOM % 254 + 1)).$((RANDOM % 256))"
sed -E "/localhost/!s/^127\.0\.0\./$net./" "$stubs/hosts" > "$out/hosts"
"$keytool" -genkeypair -keystore "$out/stubs.p12" -storetype PKCS12 -storepass changeit -keypass changeit -alias stubs \
  -keyalg EC -groupname secp256r1 -validity 30 -dname CN=stubs -ext "SAN=$names" 2>/dev/null
"$keytool" -exportcert -keystore "$out/stubs.p12" -storepass changeit -alias stubs -file "$out/stubs.crt" 2>/dev/null
"$keytool" -importcert -noprompt -keystore "$out/trust.p12" -storetype PKCS12 -storepass changeit -alias stubs \
  -file "$out/stubs.crt" 2>/dev/null
