#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources). Unpacks the AARs that copy-dependencies put in target/aar/{runtime,test}:
# their classes.jar and libs/*.jar go into target/classes (test-only AARs into target/test-classes). Then aapt2
# compiles each AAR's res/ and src/main/res and links them into target/resources.ap_ with R sources in
# target/generated-sources/r, and writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
BASE=$PWD
T=$BASE/target
FW=/usr/share/android-framework-res/framework-res.apk
U=$T/aar/unpacked
FLAT=$T/aapt/flat
mkdir -p "$U" "$FLAT" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
: > "$T/aar/jars.txt.tmp"
: > "$T/aapt/libs.txt.tmp"
pkgs=()
for scope in runtime test; do
    for aar in "$T/aar/$scope"/*.aar; do
        [ -f "$aar" ] || continue
        name=$(basename "$aar" .aar)
        if [ "$scope" = test ] && [ -e "$T/aar/runtime/$name.aar" ]; then continue; fi
        dest=$T/classes
        [ "$scope" = test ] && dest=$T/test-classes
        d=$U/$name
        if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
            rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
        fi
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$j" ] || continue
            unzip -q -o "$j" -x 'META-INF/MANIFEST.MF' -d "$dest"
            [ "$scope" = runtime ] && echo "$j" >> "$T/aar/jars.txt.tmp"
        done
        [ "$scope" = runtime ] || continue
        if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
            [ "$FLAT/$name.zip" -nt "$aar" ] || aapt2 compile --dir "$d/res" -o "$FLAT/$name.zip"
            echo "$FLAT/$name.zip" >> "$T/aapt/libs.txt.tmp"
        fi
        if [ -s "$d/R.txt" ]; then
            pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
        fi
    done
done
(IFS=:; echo "${pkgs[*]}") > "$T/aapt/extra-packages.txt.tmp"
for f in aar/jars.txt aapt/libs.txt aapt/extra-packages.txt; do mv "$T/$f.tmp" "$T/$f"; done

# compile the app's resources and link everything (app resources last: they win)
aapt2 compile --dir src/main/res -o "$T/aapt/app.zip"
rargs=()
while read -r z; do rargs+=(-R "$z"); done < "$T/aapt/libs.txt"
aapt2 link -I "$FW" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
    --min-sdk-version 21 --target-sdk-version 29 --custom-package com.drameto.learn_ateso \
    "${rargs[@]}" -R "$T/aapt/app.zip" --extra-packages "$(cat "$T/aapt/extra-packages.txt")" \
    --java "$T/generated-sources/r" --output-text-symbols "$T/R.txt" -o "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.drameto.learn_ateso
PROPS
