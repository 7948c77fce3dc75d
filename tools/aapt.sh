#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied to target/aars/main (runtime scope)
# and target/aars/test (every scope). Unzips each main AAR's classes into target/classes and each
# test-only AAR's into target/test-classes, then makes R (for the app and each AAR's package) and
# the resources apk with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
T=target
# Remove what the last run unzipped, so that a version change leaves nothing stale.
if [ -f "$T/aar-files.txt" ]; then
    (cd "$T" && xargs -a aar-files.txt -d '\n' rm -f)
fi
rm -rf "$T/aar-res" "$T/generated-sources/aapt"
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar-res" "$T/generated-sources/aapt"
: > "$T/aar-files.txt"
packages=()
resdirs=()
for aar in "$T"/aars/test/*.aar; do
    name=$(basename "$aar" .aar)
    dest=test-classes
    [ -f "$T/aars/main/$name.aar" ] && dest=classes
    work="$T/aar-res/$name"
    unzip -q -o "$aar" -d "$work"
    for jar in "$work/classes.jar" "$work"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -Z1 "$jar" > "$T/entries.txt"
        skip=()
        grep -q '^META-INF/' "$T/entries.txt" && skip=(-x 'META-INF/*')
        unzip -q -o "$jar" "${skip[@]}" -d "$T/$dest"
        grep -v -e '^META-INF/' -e '/$' "$T/entries.txt" | sed "s|^|$dest/|" >> "$T/aar-files.txt" || true
    done
    [ "$dest" = classes ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/AndroidManifest.xml" | head -1)")
    if [ -d "$work/res" ] && [ -n "$(ls -A "$work/res")" ]; then
        # aapt v1 rejects the short form <id name="x"/>.
        find "$work/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        resdirs+=(-S "$work/res")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" \
    -S src/main/res "${resdirs[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$T/generated-sources/aapt" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.talroria.shenzhenair
PROPS
