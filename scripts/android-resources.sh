#!/usr/bin/env bash
# Build step (Maven runs it at generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied to target/aars, puts their classes on the class paths,
# and makes R and the resources APK with Debian's aapt for the app and every AAR that has
# resources. Robolectric finds that APK and the manifest through test_config.properties.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
t="$root/target"
res=()
pkgs=()

# $1: aars/main or aars/test, $2: the class folder that gets their classes
unpack() {
    for aar in "$t/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$t/unpacked/$(basename "$aar" .aar)"
        mkdir -p "$dir" "$2"
        (cd "$dir" && jar xf "$aar")
        for lib in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$lib" ] && (cd "$2" && jar xf "$lib")
        done
        rm -rf "$2/META-INF"
        if [ "$1" = aars/main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res+=(-S "$dir/res")
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
}

unpack aars/main "$t/classes"
unpack aars/test "$t/test-classes"

mkdir -p "$t/generated-sources/r"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$extra" -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.norrivio.amazingvideoshub
PROPS
