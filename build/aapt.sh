#!/usr/bin/env bash
# Makes R for com.shengyi.bk (and the other R packages the code and the libraries import) with Debian's aapt,
# and packs the resources that Robolectric loads (target/resources.ap_, named in test_config.properties).
set -euo pipefail
target=$1
aars=$2
framework=$3
cd "$(dirname "$0")/.."
gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen" "$target/test-classes/com/android/tools"
res=(-S src/main/res)
packages=com.belnerel.bk:androidx.work
for aar in "$aars"/*; do
    [ -d "$aar/res" ] || continue
    res+=(-S "$aar/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    case ":$packages:" in *":$package:"*) ;; *) packages=$packages:$package ;; esac
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$framework" -J "$gen" --extra-packages "$packages" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
android_custom_package=com.shengyi.bk
PROPS
