#!/usr/bin/env bash
# Does the Android part of the build that Maven can't: unpacks the AARs (their classes onto the
# class path, their res/ for aapt), builds the content database from its SQL text, packs the font
# asset, and runs Debian's aapt to make the R classes and the resource package Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
FONT=/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf
mkdir -p "$T/classes" "$T/test-classes" "$T/aar/unpacked" "$T/generated-sources/r" "$T/res/raw" "$T/assets"

res_dirs=()
packages=()
unpack() { # $1: folder of .aar files, $2: where their classes go
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$T/aar/unpacked/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            (cd "$dir" && jar xf "$aar")
            # aapt v1 rejects two forms found in AAR values files
            [ ! -d "$dir/res" ] || find "$dir/res" -path '*/values*' -name '*.xml' | xargs -r sed -i -E \
                -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' \
                -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
                -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
            for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
                [ -e "$jar" ] && (cd "$2" && jar xf "$jar")
            done
            rm -rf "$2/META-INF"
        fi
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_dirs+=(-S "$dir/res"); fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
        fi
    done
}
unpack "$T/aar/main" "$T/classes"
main_res=("${res_dirs[@]}")
main_packages=("${packages[@]}")
unpack "$T/aar/test" "$T/test-classes"

# the content database that LoadingActivity copies (res/raw/v2characters_v104)
rm -f "$T/res/raw/v2characters_v104"
sqlite3 "$T/res/raw/v2characters_v104" < src/main/db/v2characters_v104.sql

# assets: the app's own, plus myziti.zip holding a font of this machine under the name the code gives
rm -rf "$T/assets" && mkdir -p "$T/assets/font"
cp -r src/main/assets/. "$T/assets/"
cp "$FONT" "$T/assets/font/myziti.ttf"
(cd "$T/assets/font" && jar cfM ../myziti.zip myziti.ttf) && rm -rf "$T/assets/font"

extra=$(IFS=:; echo "${main_packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" -F "$T/app.ap_" -S src/main/res -S "$T/res" "${main_res[@]}" \
    -A "$T/assets" --extra-packages "$extra"
