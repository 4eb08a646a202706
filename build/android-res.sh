#!/usr/bin/env bash
# Android steps that Maven lacks: puts each AAR's classes into target/classes, makes R.java and
# the resource apk with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/aar" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
IFS=":" read -r -a aars < "$T/aars.txt" || true
for aar in "${aars[@]}"; do
    dir="$T/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then (abs="$PWD/$jar"; cd "$T/classes" && jar xf "$abs"); fi
        done
        rm -rf "$T/classes/META-INF"
    fi
    if [ -n "$(find "$dir/res" -type f 2>/dev/null | head -n 1)" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" "${res[@]}" --extra-packages "$extra" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.velleren.imagestovideo
PROPS
