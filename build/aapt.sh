#!/usr/bin/env bash
# Run by Maven from the project's root. Puts the classes of the AARs that Maven copied onto the
# class paths, links the app's resources with theirs into one resource APK (Debian's aapt), writes
# the R classes of the AARs' packages and the test config that points Robolectric at the APK.
set -euo pipefail
root=$PWD
target=$root/target
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res=(-S "$root/src/main/res")
packages=()
unpack() {
    rm -rf "${1%.aar}" && mkdir "${1%.aar}" && (cd "${1%.aar}" && jar xf "$1" && cd "$2" && jar xf "${1%.aar}/classes.jar")
}
for file in "$target"/aar/*.aar; do
    unpack "$file" "$target/classes"
    aar=${file%.aar}
    if [ -d "$aar/res" ]; then
        # This aapt rejects <id name="x"/> and takes the same id as <item type="id" name="x"/>
        sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' "$aar"/res/values*/*.xml
        res+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
for file in "$target"/aar-test/*.aar; do
    unpack "$file" "$target/test-classes"
done

aapt package -f -m --auto-add-overlay \
    -M "$root/src/main/AndroidManifest.xml" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$target/resources.ap_" -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The committed R.java is the app's R, with its pinned ids
rm -rf "$target/generated-sources/r/com/quavonix"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
PROPS
