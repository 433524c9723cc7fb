#!/usr/bin/env bash
# Maven puts no AAR on a class path: unpack the classes.jar of each copied AAR into the classes folder.
set -euo pipefail
aars=$1 out=$2
mkdir -p "$out"
tmp=$(mktemp -d)
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  if unzip -p "$aar" classes.jar > "$tmp/classes.jar" 2>/dev/null && [ -s "$tmp/classes.jar" ]; then
    unzip -oq "$tmp/classes.jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]  # 11: nothing but META-INF
  fi
done
rm -rf "$tmp"
