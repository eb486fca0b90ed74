#!/usr/bin/env bash
# Joins the AndroidX AARs to the build and makes what Android's own tools would make:
# R.java and the resource package (resources.ap_) with Debian's aapt, and the bundled
# database asset from src/main/sql with sqlite3. Run by Maven in generate-sources.
set -euo pipefail
target=$1
framework=$2
rm -rf "$target/aar" "$target/assets" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/assets" "$target/generated-sources/r" "$target/classes" "$target/aar-classes/test"

# Bundled database, built from its SQL
db_asset=$(sed -n 's:.*<string name="db_asset">\(.*\)</string>.*:\1:p' src/main/res/values/strings.xml)
sqlite3 "$target/assets/$db_asset" < src/main/sql/database.sql

res_args=()
packages=()
unpack() { # aar, folder for its classes
    local name dir
    name=$(basename "$1" .aar)
    dir="$target/aar/$name"
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}
for aar in "$target"/aars/main/*.aar; do
    unpack "$aar" "$target/classes"
done
for aar in "$target"/aars/test/*.aar; do
    [ -f "$target/aars/main/$(basename "$aar")" ] || unpack "$aar" "$target/aar-classes/test"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -I "$framework" \
    -S src/main/res "${res_args[@]}" -A "$target/assets" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
