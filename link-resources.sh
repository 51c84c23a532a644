#!/usr/bin/env bash
# Build step, run by Maven in generate-sources: unpacks the AARs that the dependency plugin copied
# into TARGET/aars, puts their classes into TARGET/classes, compiles their resources and the app's
# with Debian's aapt2, and links them against Debian's framework-res.apk into TARGET/resources.ap_
# (assets included) and R.java for the app and each library that has resources; this aapt2 does not
# know the manifest's <queries>, so its check only warns. Last, it tells
# Robolectric where the manifest and the resources apk are.
set -euo pipefail
cd "$(dirname "$0")"
target=$1
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$target/aar" "$target/flat" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/flat" "$target/generated-sources/r" "$target/classes"
packages=()
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$target/aar/$name
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$target/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$target/flat/$name.zip"
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt2 compile --dir src/main/res -o "$target/flat/app.zip"
aapt2 link -I "$framework" --warn-manifest-validation --manifest src/main/AndroidManifest.xml \
    --java "$target/generated-sources/r" -A src/main/assets -o "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" "$target"/flat/*.zip

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.quadanix.TrainMod
EOF
