#!/usr/bin/env bash
# Unpacks the AAR dependencies and compiles the app's resources with Debian's aapt (v1):
# R classes for the app and each library, and target/resources.ap_ for Robolectric.
# Usage (from the project root, run by Maven in generate-sources): bash build-resources.sh FRAMEWORK_RES_APK
set -euo pipefail
framework=$1
rm -rf target/aar target/generated-sources/r
mkdir -p target/aar target/classes target/generated-sources/r
res_args=()
packages=()
for aar in target/aar-files/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d target/classes -x 'META-INF/*'
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 rejects the <id name=...> shorthand some libraries use.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res_args[@]}" -A src/main/assets \
  -J target/generated-sources/r --extra-packages "$extra" -F target/resources.ap_
