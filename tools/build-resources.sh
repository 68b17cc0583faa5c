#!/usr/bin/env bash
# Builds what the Android build tools would: unpacks each AAR that Maven copied to
# target/aar-files, compiles the app's and the AARs' resources with Debian's aapt into
# target/resources.ap_ and the R classes, puts the AARs' classes into target/classes and writes
# the test config that tells Robolectric where the manifest and the resources are.
# Usage: build-resources.sh <project dir> <target dir>
set -euo pipefail

base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
unpacked=$target/aar
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r" \
    "$target/generated-test-resources/com/android/tools"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aar-files/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -d "$dir/res" ]; then
            # aapt v1 rejects three forms these AARs use
            find "$dir/res" -path '*/values*' -name '*.xml' -exec \
                sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
                -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
            find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        fi
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*'
        for jar in "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes" -x 'META-INF/*'
        done
    fi
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res_args[@]}" \
    -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/resources.ap_"

cat > "$target/generated-test-resources/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dorvavia.igurt
EOF
