#!/usr/bin/env bash
# Android build steps that Maven has no plugin for (no Android SDK, no Gradle here):
# unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes in
# target/aar-classes, makes R classes and target/resources.ap_ with Debian's aapt, and writes
# the test_config.properties that Robolectric reads. Usage: android-res.sh <project dir>
set -euo pipefail
base=$(cd "$1" && pwd)
target="$base/target"
aars="$target/aar"
out="$target/aar-classes"
rdir="$target/generated-sources/r"
rm -rf "$aars/x" "$out" "$rdir"
mkdir -p "$aars/x" "$out" "$rdir"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$aars/x/$name"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -1)" ]; then
        # Debian's aapt does not take <id name="x"/> in values files.
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$rdir" --extra-packages "$extra" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.synolor.keyalert
PROPS
