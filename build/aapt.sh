#!/usr/bin/env bash
# Generates the R classes and the resource package with Debian's aapt, and writes the file through
# which Robolectric finds the manifest, the resources and the assets.  Usage: aapt.sh ROOT TARGET
set -euo pipefail
root=$1 target=$2
aars=$root/build/aars/target
res_args=$(sed -n 1p "$aars/aapt-args.txt")
packages=$(sed -n 2p "$aars/aapt-args.txt")
mkdir -p "$target/generated-sources/r" "$target/assets" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" $res_args \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/app.apk" -J "$target/generated-sources/r" \
    --extra-packages "com.weltevel.tv:com.shuyu.gsyvideoplayer:$packages"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$target/assets
android_resource_apk=$target/app.apk
android_custom_package=com.ubdata.hdtv
PROPS
