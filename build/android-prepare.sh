#!/usr/bin/env bash
# Run by Maven in generate-sources: brings the AARs' classes to the class paths, makes R and the
# resource package with Debian's aapt, and writes Robolectric's test_config.properties.
# Arguments: target dir, app AARs (':'-joined), test-only AARs, framework-res.apk.
set -euo pipefail
target=$1; app_aars=$2; test_aars=$3; framework=$4
root=$(cd "$(dirname "$0")/.." && pwd)
aars="$target/aars"
# No class of an earlier build stays behind. The sources that compile: src/main/java less the paths in excluded-sources.txt.
rm -rf "$target/app-sources" "$target/classes" && cp -r "$root/src/main/java" "$target/app-sources"
while read -r path; do
  path="${path%%#*}"; path="${path//[[:space:]]/}"  # a line may end with "  # why"
  case "$path" in ''|'#'*) ;; *) rm -f "$target/app-sources/$path" ;; esac
done < "$root/excluded-sources.txt"
mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/android"

unpack() { # aar, class output dir
  local aar=$1 out=$2 dir
  dir="$aars/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # aapt v1 reads neither of these aapt2 forms.
    if [ -d "$dir/res" ]; then
      find "$dir/res" -name '*.xml' -path '*values*' -print0 | xargs -0 -r sed -i -E \
        -e 's#<attr name="(android:[A-Za-z_]+)" format="[^"]*"( ?/>)#<attr name="\1"\2#g' \
        -e 's#<attr format="[^"]*" name="(android:[A-Za-z_]+)"( ?/>)#<attr name="\1"\2#g' \
        -e 's#<id name="([^"]+)" ?/>#<item type="id" name="\1"/>#g'
    fi
  fi
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || true; done
  echo "$dir"
}

res_args=(); asset_args=(); packages=()
IFS=: read -ra list <<< "$app_aars"
for aar in "${list[@]}"; do
  [ -n "$aar" ] || continue
  dir=$(unpack "$aar" "$target/classes")
  # The pre-androidx support AARs bring classes only: androidx's copies of their resources serve.
  case "$aar" in */com/android/support/*) continue ;; esac
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
IFS=: read -ra list <<< "$test_aars"
for aar in "${list[@]}"; do
  [ -n "$aar" ] && unpack "$aar" "$target/test-classes" >/dev/null
done

[ -d "$root/src/main/assets" ] && asset_args=(-A "$root/src/main/assets" "${asset_args[@]}")
# CLOUD_PORT (optional) moves the cloud stand-in: api_url_host_name follows it.
port_args=()
if [ -n "${CLOUD_PORT:-}" ]; then
  mkdir -p "$target/port-res/values"
  printf '<resources><string name="api_url_host_name" translatable="false">localhost:%s</string></resources>\n' "$CLOUD_PORT" > "$target/port-res/values/port.xml"
  port_args=(-S "$target/port-res")
fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -I "$framework" \
  -J "$target/generated-sources/r" ${extra:+--extra-packages "$extra"} -F "$target/android/resources.ap_" \
  "${port_args[@]}" -S "$root/src/main/res" "${res_args[@]}" "${asset_args[@]}"

# The fisheye renderer's native libraries: a stand-in (stubs/native), built for this machine.
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$target/native"
gcc -shared -fPIC -I"$jdk/include" -I"$jdk/include/linux" -o "$target/native/libIVESample.so" "$root/stubs/native/fisheye_standin.c"
gcc -shared -fPIC -x c /dev/null -o "$target/native/libIMV1.so"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/android/resources.ap_
android_custom_package=com.fenvotor.android
EOF
