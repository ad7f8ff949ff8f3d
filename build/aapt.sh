#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that maven-dependency-plugin copied to
# target/aar (classes into target/classes), links the app's and the AARs' resources with aapt
# into target/reborncar2.ap_ and R.java (compiled into target/classes), and writes the
# test_config.properties that tells Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
T="$PWD/target"
rm -rf "$T/aars" "$T/gen"
mkdir -p "$T/aars" "$T/gen" "$T/assets" "$T/classes" "$T/test-classes/com/android/tools"

res=()
pkgs=()
for aar in "$T"/aar/*.aar; do
    d="$T/aars/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d "$T/classes"
    fi
    if [ -d "$d/res" ]; then
        # aapt v1 does not know the <id name="x"/> shorthand.
        find "$d/res" -path '*/values*' -name '*.xml' \
            -exec sed -i 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$extra" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/gen" -F "$T/reborncar2.ap_"
javac -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/reborncar2.ap_
android_merged_assets=$T/assets
android_custom_package=com.telvilix.reborncar2
PROPS
