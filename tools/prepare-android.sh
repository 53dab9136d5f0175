#!/bin/bash
# Build step of pom.xml: unpacks the AARs that Maven copied to target/aars, puts their classes where javac and
# Robolectric see them, and runs aapt once to make the R classes and the binary resources Robolectric reads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res_args=(-S "$base/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
  classes="$target/classes"
  case "$name" in monitor-*|espresso-*) classes="$target/test-classes" ;; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes"
  done
  if [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx.cardview.R is the project's own file (src/main/java/androidx/cardview/R.java)
    [ "$package" != androidx.cardview ] && packages+=("$package")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I "$framework" -J "$target/generated-sources/r" --extra-packages "$extra" -F "$target/market.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/market.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=valsarix.market
PROPS
# AppCompatAbsListView leaves AbsListView's package-private abstract methods to the platform, which javac accepts only
# against API stubs that hide them (android-all holds the real class); it is compiled here into target/classes.
javac -nowarn -source 11 -target 11 -d "$target/classes" -cp "$target/api-stubs/android-4.1.1.4.jar:$target/classes" \
  "$base/src/main/java/valsarix/market/compat/AppCompatAbsListView.java"
