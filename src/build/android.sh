#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and links the Android resources with aapt2
# into final-id R classes (target/generated-sources/r) and target/classes/resources.apk.
set -euo pipefail
cd "$(dirname "$0")/../.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/aar-x $T/aapt $T/generated-sources/r

packages=()
libzips=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -q -o "$jar" -d $T/classes -x 'META-INF/*' || [ $? -eq 11 ]
        done
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        [ -f $T/aapt/$name.zip ] || aapt2 compile --dir "$dir/res" -o $T/aapt/$name.zip
        libzips+=(-R $T/aapt/$name.zip)
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        packages+=("$pkg")
    fi
done

# ids the first commit's code holds as numbers keep their values
stable=$T/aapt/stable-ids.txt
awk '
    /public static final class/ { type = $5; next }
    /public static final int [a-zA-Z_0-9]+ = [0-9]+;/ && type != "styleable" {
        name = $5; v = $7; sub(/;/, "", v);
        printf "com.zalvonor.fan10:%s/%s = 0x%08x\n", type, name, v
    }' src/main/java/com/draletra/utilities/R.java src/main/java/uk/co/senab/photoview/R.java | sort -u > $stable

appzip=()
if [ -d src/main/res ]; then
    rm -f $T/aapt/app.zip
    aapt2 compile --dir src/main/res -o $T/aapt/app.zip
    appzip=(-R $T/aapt/app.zip)
fi

extra=$(IFS=:; echo "${packages[*]}"):io.vov.vitamio
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt2 link -o $T/classes/resources.apk -I $FRAMEWORK \
    --manifest src/main/AndroidManifest.xml --java $T/generated-sources/r -A src/main/assets \
    --auto-add-overlay --stable-ids $stable --extra-packages "$extra" \
    "${libzips[@]}" "${appzip[@]}"
rm -f $T/generated-sources/r/com/zalvonor/fan10/Manifest.java

mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/classes/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
