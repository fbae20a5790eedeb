#!/usr/bin/env bash
# Run by the build (pom.xml, generate-sources): puts the AARs' classes on the class path and links
# the app's resources with theirs through Debian's aapt, which writes R.java and the resource
# package that Robolectric reads. Argument: the build directory (default target/).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$base/target}
fw=/usr/share/android-framework-res/framework-res.apk
work=$out/aar
gen=$out/generated-sources/r

# Unpack the AARs once per class path.
if ! cmp -s "$out/aar-classpath.txt" "$work/classpath.txt" 2>/dev/null; then
    rm -rf "$work"; mkdir -p "$work" "$out/classes"
    IFS=: read -ra aars < "$out/aar-classpath.txt" || true
    for aar in "${aars[@]}"; do
        d=$work/$(basename "$aar" .aar)
        unzip -q -o "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out/classes"
        done
        [ -d "$d/res" ] || continue
        # The old aapt knows neither newer qualifiers nor some newer value forms.
        find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' \
            -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    done
    cp "$out/aar-classpath.txt" "$work/classpath.txt"
fi

resdirs=(-S "$base/src/main/res")
packages=()
for d in "$work"/*/; do
    [ -d "$d/res" ] && resdirs+=(-S "$d/res")
    [ -s "$d/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done

# Libraries use ids before they define them: declare every id that any res folder names.
ids=$out/res-ids/values
mkdir -p "$ids"
{
    echo '<?xml version="1.0" encoding="utf-8"?>'
    echo '<resources>'
    grep -rhoE '@\+?id/[A-Za-z0-9_]+' "$base/src/main/res" "$work"/*/res 2>/dev/null | sed 's/.*id\///' | sort -u |
        sed 's#.*#    <item type="id" name="&"/>#'
    echo '</resources>'
} > "$ids/ids.xml"
resdirs+=(-S "$out/res-ids")

assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-crunch -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
    "${resdirs[@]}" "${assets[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$gen" -F "$out/resources.ap_"

# Robolectric finds the manifest and the linked resources through this file.
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=ir.eldevel.rasoulitrading
PROPS
