#!/usr/bin/env bash
# Runs at generate-sources: unpacks each AAR that Maven copied to target/aars (classes.jar into
# target/classes, which javac and the tests have on their class path; res/ for aapt), then runs
# Debian's aapt over the app's res/ and the AARs' res/. aapt writes com.veltetor.R (and each AAR
# package's R) into target/generated-sources/r and the resource table into target/resources.ap_,
# which Robolectric loads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
aars=$target/aars
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$gen" "$target/aar-res"

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$aars"/*.aar; do
    name=$(basename "$aar" .aar)
    out=$target/aar-res/$name
    if [ ! -f "$out/.unpacked" ]; then
        mkdir -p "$out"
        unzip -qo "$aar" -d "$out"
        if [ -f "$out/classes.jar" ]; then
            # 11: the jar holds nothing but META-INF (support-v4 is only a bundle of others).
            unzip -qo "$out/classes.jar" -x 'META-INF/*' -d "$target/classes" || [ $? -eq 11 ]
        fi
        touch "$out/.unpacked"
    fi
    if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
        res_args+=(-S "$out/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
    fi
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then
    extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
assets=()
if [ -d "$base/src/main/assets" ]; then
    assets=(-A "$base/src/main/assets")
fi

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
    "${res_args[@]}" "${assets[@]}" "${extra[@]}" \
    -I "$framework" -F "$target/resources.ap_"
