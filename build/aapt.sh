#!/bin/bash
# Build step: unpacks the aars, puts their classes on the class path, and has Debian's aapt make R
# (app and each library package) and the resource apk Robolectric loads.
# Usage: aapt.sh <target dir> <R output dir> <classes dir>
set -e
out=$1; gen=$2; classes=$3
rm -rf "$out/aars"; mkdir -p "$out/aars" "$gen" "$classes" src/main/assets
args=(); pkgs=()
for f in "$out"/aar-files/*.aar; do
  d="$out/aars/$(basename "$f" .aar)"
  python3 -m zipfile -e "$f" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && python3 -m zipfile -e "$j" "$classes"
  done
  [ -d "$d/res" ] && args+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
done
rm -rf "$classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$out/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
