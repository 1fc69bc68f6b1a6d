#!/bin/bash
# Joins the Android libraries (AARs) to the build: their classes go on the class path and their
# res/ is merged into one run of Debian's aapt, which writes R.java for the app and for each library
# package with resources, and the resource package (with the assets) that Robolectric loads.
set -e
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
framework=${ANDROID_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}

unpack() { # $1: folder of AARs, $2: where their classes go
    mkdir -p "$2"
    for file in "$1"/*.aar; do
        [ -f "$file" ] || continue
        aar=${file%.aar}/
        rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
        for jar in "$aar"classes.jar "$aar"libs/*.jar; do
            [ -f "$jar" ] && (cd "$2" && jar xf "$jar")
        done
    done
    return 0
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

res=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar/*/; do
    if [ -n "$(ls -A "$aar"res 2>/dev/null)" ]; then
        res+=(-S "${aar}res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")

mkdir -p "$target/generated-sources/r" "$target/classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" \
    -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=calnoren.niustore
PROPS
