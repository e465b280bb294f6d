#!/usr/bin/env bash
# Build step run by Maven (generate-sources): joins the AAR libraries in (their classes onto the class
# path, their res into aapt), compiles the AIDL interfaces, makes R with Debian's aapt and tells
# Robolectric where the manifest and the packaged resources are.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-aar-classes" "$T/test-classes/com/android/tools" "$T/aar" \
    "$T/generated-sources/r" "$T/generated-sources/aidl"

res_args=()
packages=()
for aar in "$T"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar/$name"
    dest="$T/test-aar-classes"
    [ -f "$T/aars/main/$name.aar" ] && dest="$T/classes"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
        done
    fi
    if [ "$dest" = "$T/classes" ]; then
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
        fi
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done

find src/main/aidl -name '*.aidl' -print0 2>/dev/null |
    xargs -0 -r -n 1 aidl -Isrc/main/aidl -o"$T/generated-sources/aidl"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$extra"

base=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/resources.ap_
android_custom_package=com.WeldeTec.WhatsAppLock
EOF
