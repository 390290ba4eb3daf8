#!/usr/bin/env bash
# The part Gradle would do for the AARs: their classes into target/classes (test-only ones into
# target/test-classes), their res through
# Debian's aapt (with the app's res and assets) into the libraries' R classes and target/resources.ap_,
# and the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/classes" "$T/aar-res" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
packages=()
res=()
for aar in "$T"/aar-test/*.aar; do
  name=$(basename "$aar" .aar)
  out=$T/aar-res/$name
  classes=$T/classes
  [ -e "$T/aar/$name.aar" ] || classes=$T/test-classes
  if [ ! -e "$out/.done" ]; then
    rm -rf "$out" && mkdir -p "$out"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$out" 2>/dev/null || true
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      if [ -e "$jar" ]; then
        unzip -q -o "$jar" -x 'META-INF/*' -d "$classes" || [ $? = 11 ]
        unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$classes" 2>/dev/null || true
      fi
    done
    rm -rf "$out"/classes.jar "$out"/libs
    # Debian's aapt 1 knows the API 29 framework only.
    if [ -d "$out/res" ]; then
      find "$out/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"\s*\/>/d' \
        -e 's# android:lStar="[^"]*"##g' {} +
    fi
    touch "$out/.done"
  fi
  if [ -d "$out/res" ]; then res+=(-S "$out/res"); fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  --auto-add-overlay --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/resources.ap_"
# The app's own R.java files stay; public.xml pins their ids in the resource table.
rm -f "$T/generated-sources/r/com/fensalia/mingle/R.java"
{
  echo "android_resource_apk=$T/resources.ap_"
  echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
  echo "android_custom_package=com.fensalia.mingle"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$PWD/src/main/assets"; fi
} > "$T/test-classes/com/android/tools/test_config.properties"
