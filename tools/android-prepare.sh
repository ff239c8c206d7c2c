#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the androidx AARs copied to target/aar on the class path,
# makes R for the app and the libraries with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/exploded" "$T/r" "$T/test-classes/com/android/tools"
res_args=() packages=()
for f in "$T"/aar/*; do
  name=$(basename "$f")
  if [[ $f == *.jar ]]; then unzip -qo "$f" -d "$T/classes"; continue; fi
  dir="$T/exploded/${name%.aar}"
  rm -rf "$dir"; unzip -qo "$f" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
  if [ -d "$dir/res" ]; then
    # Debian's aapt (v1) reads neither <id name=.../> nor android:lStar (API 31).
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' -e '/android:lStar/d' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J "$T/r" -F "$T/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/r" -name '*.java')
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.pelrolio.app
PROPS
