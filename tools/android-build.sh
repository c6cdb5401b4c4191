#!/usr/bin/env bash
# The Android steps of the Maven build (android-libs/pom.xml runs this in generate-sources):
#  - unpacks the AARs (android-libs/target/aar-files) and puts their classes into
#    android-libs/target/classes;
#  - runs Debian's aapt on src/main/res and the AARs' resources, writing R.java for the app and
#    every library package (target/generated-sources/r) and the resource apk (target/resources.ap_);
#  - writes com/android/tools/test_config.properties, which tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=$root/android-libs/target
framework=/usr/share/android-framework-res/framework-res.apk

changed=no
for aar in "$t"/aar-files/*.aar; do
  dir=$t/aar/$(basename "$aar" .aar)
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    changed=yes
  fi
done

# Library classes, extracted again when an AAR was unpacked anew.
stamp=$t/classes.stamp
if [ ! -f "$stamp" ] || [ "$changed" = yes ]; then
  mkdir -p "$t/classes"
  for jar in "$t"/aar/*/classes.jar "$t"/aar/*/libs/*.jar; do
    [ -f "$jar" ] || continue
    (cd "$t/classes" && jar xf "$jar")
  done
  touch "$stamp"
fi

# Library resources, in a copy with the three forms that aapt (v1) rejects rewritten.
rm -rf "$t/aar-res"
mkdir -p "$t/aar-res"
res_args=()
packages=()
for dir in "$t"/aar/*/; do
  name=$(basename "$dir")
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  cp -r "$dir/res" "$t/aar-res/$name"
  find "$t/aar-res/$name" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r perl -pi -e '
    s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
    s{<attr format="[^"]*" name="(android:[^"]*)"}{<attr name="$1"}g;
    s{<attr name="(android:[^"]*)" format="[^"]*"}{<attr name="$1"}g;'
  find "$t/aar-res/$name" -name '*.xml' -not -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
  res_args+=(-S "$t/aar-res/$name")
done

rm -rf "$t/generated-sources/r"
mkdir -p "$t/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -J "$t/generated-sources/r" \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" \
  --extra-packages "$extra" \
  -I "$framework" \
  -F "$t/resources.ap_"

mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.valterel.kahunas
EOF
