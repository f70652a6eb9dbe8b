#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to <build dir>/aar: their classes go to
# <build dir>/classes (Robolectric's to test-classes), their resources to aapt, which writes R for the app and each AAR package.
# usage: build-res.sh [build dir, default target]
set -euo pipefail
t=$(mkdir -p "${1:-target}" && cd "${1:-target}" && pwd)
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r"
res=() pkgs=(com.briritra.wealth com.example.newbiechen.ireader)
for aar in "$t"/aar/*.aar; do
  d="$t/aar-x/$(basename "$aar" .aar)"
  mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$t/classes" && jar xf "$j")
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$t/classes/META-INF"
# Robolectric's own AARs (androidx.test) go onto the test class path
mkdir -p "$t/test-classes"
for aar in "$t"/aar-test/*.aar; do
  (cd "$t" && jar xf "$aar" classes.jar && cd test-classes && jar xf ../classes.jar && rm ../classes.jar)
done
rm -rf "$t/test-classes/META-INF"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/bookmarket.ap_" --extra-packages "$extra"
