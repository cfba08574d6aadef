#!/bin/bash
# Makes the stand-ins' certificate and the test JVM's trust store (pom.xml runs it before the tests):
# one key for every host name that stubs/hosts leads to a stand-in, nothing committed.
# Usage: certificate.sh <stubs dir> <output dir>   -> <output>/stubs.p12 (key) and <output>/trust.p12
set -euo pipefail
stubs=$1 out=$2
keytool=${JAVA_HOME:+$JAVA_HOME/bin/}keytool
names=$(grep -v '^#' "$stubs/hosts" | awk '{for (i = 2; i <= NF; i++) if ($i != "localhost") print "dns:" $i}' | paste -sd, -)
rm -rf "$out" && mkdir -p "$out"
"$keytool" -genkeypair -keystore "$out/stubs.p12" -storetype PKCS12 -storepass changeit -keypass changeit -alias stubs \
  -keyalg EC -groupname secp256r1 -validity 30 -dname CN=stubs -ext "SAN=$names" 2>/dev/null
"$keytool" -exportcert -keystore "$out/stubs.p12" -storepass changeit -alias stubs -file "$out/stubs.crt" 2>/dev/null
"$keytool" -importcert -noprompt -keystore "$out/trust.p12" -storetype PKCS12 -storepass changeit -alias stubs \
  -file "$out/stubs.crt" 2>/dev/null
