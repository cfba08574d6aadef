#!/bin/sh
# Usage: gen-public-xml.sh R.java > public.xml
# Turns every `public static int NAME = 0x7f......;` inside `class TYPE {` of R.java into
# <public type="TYPE" name="NAME" id="0x7f......"/>. For styles, R.java's `_` stands for `.`.
set -eu
awk '
  BEGIN { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>"; print "<!-- generated from R.java by gen-public-xml.sh: do not edit -->"; print "<resources>" }
  /static final class [A-Za-z_]+/ { for (i = 1; i <= NF; i++) if ($i == "class") type = $(i + 1); sub(/[{].*/, "", type); next }
  /static (final )?int [A-Za-z0-9_]+ *= *0x[0-9a-fA-F]+ *;/ {
    line = $0
    sub(/.*static (final )?int[ \t]+/, "", line)
    name = line; sub(/[ \t]*=.*/, "", name)
    id = line; sub(/.*=[ \t]*/, "", id); sub(/[ \t]*;.*/, "", id)
    if (type == "style") gsub(/_/, ".", name)
    printf "    <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", type, name, tolower(id)
  }
  END { print "</resources>" }
' "$1"
