#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied to target/aars, puts their classes on the main
# (or, for test-only AARs, the test) class path, and links their resources with the app's
# through Debian's aapt, which writes R for the app and for every library package.
set -euo pipefail
cd "$(dirname "$0")"
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"

unpack() { # aar, class folder
    local dir="$t/aar/$(basename "$1" .aar)"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*' > /dev/null 2>&1
    done
    return 0
}

resources=()
packages=()
for aar in "$t"/aars/main/*.aar; do
    unpack "$aar" "$t/classes"
    dir="$t/aar/$(basename "$aar" .aar)"
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && resources+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$t"/aars/test/*.aar; do
    [ -f "$t/aars/main/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${resources[@]}" -A src/main/assets \
    -I "$framework" -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/resources.ap_"
