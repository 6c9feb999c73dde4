#!/usr/bin/env bash
# Maven step (generate-sources): javac cannot read .aar files, so unpack the aars the
# dependency plugin copied, put their classes on the (test) classpath, and let Debian's
# aapt build R for the app, bcpay and every library package plus the resource apk that
# Robolectric loads (com/android/tools/test_config.properties).
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r" "$out/aars/x"
res=() pkgs=com.evvotor.bcpay
for aar in "$out"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aars/x/$name"
    [ -d "$dir" ] || unzip -qo "$aar" -d "$dir"
    dest=test-classes
    if [ -f "$out/aars/main/$name.aar" ]; then
        dest=classes
        if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out/$dest"; fi
    done
done
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" "${res[@]}" --extra-packages "$pkgs" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=cn.net.evvotor.scu
EOF
