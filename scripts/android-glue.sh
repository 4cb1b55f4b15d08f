#!/usr/bin/env bash
# Android glue for the Maven build, run in generate-sources (see pom.xml):
#  1. installs react-native-splash-screen from npm and adds its SplashScreen class to the sources;
#  2. unpacks every AAR that Maven resolved: classes.jar into the classes folder, res/ to aapt;
#  3. runs aapt: R.java for the app and each library with resources, and the resources APK
#     that Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
# Arguments: the project folder and the build folder.
set -euo pipefail
base=$1
out=$2
framework=/usr/share/android-framework-res/framework-res.apk
gen=$out/generated-sources/android
work=$out/android
rm -rf "$gen" "$work"
mkdir -p "$gen" "$work/aars" "$out/classes" "$out/test-classes"

cd "$base"
splash=node_modules/react-native-splash-screen/android/src/main
if [ ! -f "$splash/java/org/devio/rn/splashscreen/SplashScreen.java" ]; then
  npm ci --ignore-scripts --no-audit --no-fund
fi
# Only SplashScreen compiles here: the package's other two classes need React Native itself.
mkdir -p "$gen/org/devio/rn/splashscreen"
cp "$splash/java/org/devio/rn/splashscreen/SplashScreen.java" "$gen/org/devio/rn/splashscreen/"
# Its values/refs.xml aliases launch_screen to itself and would hide the app's layout: drop it.
cp -r "$splash/res" "$work/splash-res"
rm -f "$work/splash-res/values/refs.xml"

res_args=(-S "$base/src/main/res" -S "$work/splash-res")
packages=org.devio.rn.splashscreen

# Unpacks one AAR; $2 is the classes folder its code goes to.
unpack() {
  local aar=$1 classes=$2 dir
  dir=$work/aars/$(basename "$aar" .aar)
  [ -d "$dir" ] && return 0
  mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$classes"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 reads <id name="x"/> in values only as an item.
    find "$dir/res" -path '*/values*' -name '*.xml' \
      -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res_args+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  fi
}

IFS=':' read -r -a runtime_aars <<< "$(cat "$out/aar-runtime.txt" 2>/dev/null)"
IFS=':' read -r -a test_aars <<< "$(cat "$out/aar-test.txt" 2>/dev/null)"
for aar in "${runtime_aars[@]}"; do
  [ -n "$aar" ] && unpack "$aar" "$out/classes"
done
for aar in "${test_aars[@]}"; do
  [ -n "$aar" ] && unpack "$aar" "$out/test-classes"
done

aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res_args[@]}" -A "$base/src/main/assets" \
  --extra-packages "$packages" \
  -J "$gen" -F "$work/resources.ap_"
