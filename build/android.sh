#!/usr/bin/env bash
# Android steps of the Maven build (run by antrun in generate-sources): unpacks the AARs that
# copy-dependencies put under target/, puts their classes on the class paths, makes R and the
# compiled resource package with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
framework_res="$1"
target="$PWD/target"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

# The project's own R packages; each AAR's package is added below.
packages="com.aldemex.weex.shell:com.aldemex.plugin.update:org.solmera.plugin.image:org.solmera.plugin.QR"
packages="$packages:org.solmera.plugin.officepreview:org.solmera.plugin.camera:org.solmera.plugin.timePicker"
res_dirs=()

unpack() { # unpack <aar folder> <classes folder> <collect resources: yes|no>
    [ -d "$1" ] || return 0
    while IFS= read -r aar; do
        dir="${aar%.aar}"
        rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
        done
        if [ "$3" = yes ]; then
            if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
                res_dirs+=(-S "$dir/res")
                pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
                packages="$packages:$pkg"
            fi
        fi
    done < <(find "$1" -name '*.aar' | sort)
}
unpack "$target/aars" "$target/classes" yes
unpack "$target/test-aars" "$target/test-classes" no

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework_res" \
    -S src/main/res "${res_dirs[@]}" "${assets[@]}" -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --custom-package com.aldemex.weexframe --extra-packages "$packages"
# aapt writes Manifest.java (the declared permissions) too; the app's own one is in src/main/java.
rm -f "$target/generated-sources/r/com/aldemex/weexframe/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.aldemex.weexframe
EOF
