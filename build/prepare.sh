#!/usr/bin/env bash
# Build step run by Maven before kotlinc: unpacks the AARs (classes onto the class path, res/ for
# aapt), patches the kotlin-android-extensions plugin, makes R and the resource apk with Debian's
# aapt, and writes the test_config.properties that Robolectric reads outside Gradle.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=target
rm -rf "$t/aar" "$t/generated-sources/r" "$t/test-config"
mkdir -p "$t/aar" "$t/classes" "$t/aar-test-classes" "$t/generated-sources/r" "$t/test-config/com/android/tools"

res=(-S src/main/res)
packages=cn.calnelor.baselibrary
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  unzip -qo "$aar" -d "$dir"
  # androidx test AARs come with Robolectric: test class path only
  case "$name" in androidx.*) classes="$t/aar-test-classes" ;; *) classes="$t/classes" ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
  done
  case "$name" in androidx.*) continue ;; esac
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
done

plugin="$t/plugin/kotlin-android-extensions"
[ "$plugin-patched.jar" -nt "$plugin.jar" ] || java build/PatchPlugin.java "$plugin.jar" "$plugin-patched.jar"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  --extra-packages "$packages" -J "$t/generated-sources/r" -F "$t/resources.ap_"

cat > "$t/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$base/$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.rennono.seller
PROPS
