#!/usr/bin/env bash
# Unpacks the AARs that the parent pom copied into target/aar, merges their classes into
# target/android-libs.jar, and runs Debian's aapt over the app's resources and the libraries'
# resources: the R classes go to target/generated-sources/r, the resource package to
# target/resources.ap_, which Robolectric reads through test_config.properties.
set -euo pipefail
root=$(cd "$1" && pwd)
t=$root/target
framework=/usr/share/android-framework-res/framework-res.apk

merge() { # merge <aar dir> <out jar>
    local src=$1 out=$2 work=$t/unpacked/$(basename "$2" .jar)
    rm -rf "$work" && mkdir -p "$work/classes"
    for aar in "$src"/*; do
        local name=$(basename "$aar" | sed 's/\.[^.]*$//')
        mkdir -p "$work/$name"
        if [[ $aar == *.aar ]]; then
            (cd "$work/$name" && unzip -qo "$aar")
            for jar in "$work/$name"/classes.jar "$work/$name"/libs/*.jar; do
                [ -f "$jar" ] && (cd "$work/classes" && unzip -qo "$jar" -x 'META-INF/*')
            done
        else
            (cd "$work/classes" && unzip -qo "$aar" -x 'META-INF/*')
        fi
    done
    (cd "$work/classes" && jar cf "$out" .)
}

if [ ! -f "$t/android-libs.jar" ] || [ "$t/aar" -nt "$t/android-libs.jar" ]; then
    merge "$t/aar" "$t/android-libs.jar"
    merge "$t/test-aar" "$t/android-test-libs.jar"
fi

overlays=()
packages=com.alvavex.lib
for dir in "$t"/unpacked/android-libs/*/; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        overlays+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        packages="$packages:$pkg"
    fi
done
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")

rm -rf "$t/generated-sources/r" && mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -J "$t/generated-sources/r" \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${overlays[@]}" "${assets[@]}" \
    --ignore-assets '!.svn:!.git:.*:<dir>_*:!CVS:!thumbs.db:!*~:*-Regular.ttf' \
    --extra-packages "$packages" \
    -I "$framework" \
    -F "$t/resources.ap_"

# aapt refuses asset names that are not ASCII (the reader's fonts): they join the package here.
python3 - "$root/src/main/assets" "$t/resources.ap_" <<'PY'
import os, sys, zipfile
with zipfile.ZipFile(sys.argv[2], "a") as apk:
    for d, _, files in os.walk(sys.argv[1]):
        for f in files:
            if f.endswith("-Regular.ttf"):
                path = os.path.join(d, f)
                apk.write(path, "assets/" + os.path.relpath(path, sys.argv[1]), zipfile.ZIP_STORED)
PY

mkdir -p "$t/test-config/com/android/tools"
cat > "$t/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.alvavex.readerlib
PROPS
