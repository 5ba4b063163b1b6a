#!/usr/bin/env bash
# Maven puts no AAR on a class path. This unpacks the AARs that Maven copied to target/aar: their classes go
# to target/classes, and their resources are linked with the app's by Debian's aapt into target/resources.ap_
# (read by Robolectric) and into the libraries' R classes. The app keeps its own R.java, whose ids
# res/values/public.xml pins.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p $out/classes $out/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in $out/aar/*.aar; do
    dir=$out/aar/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        [ ! -f "$dir/classes.jar" ] || unzip -q -o "$dir/classes.jar" -d $out/classes
        # aapt knows ids declared as <item type="id">, not as <id>
        [ ! -d "$dir/res" ] || grep -rl '<id ' "$dir/res" | xargs -r sed -i 's/<id name=/<item type="id" name=/g' || true
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $out/generated-sources/r -F $out/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm -f $out/generated-sources/r/com/pelrorel/easycast/R.java
