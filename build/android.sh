#!/bin/bash
# Build step run by Maven at generate-sources (see pom.xml):
# unpacks each AAR, puts its classes on the class path, and runs aapt v1 over the app's res and the AARs' res.
# $1: the main AARs (path-separated), $2: every AAR, test scope included.
set -e
base="$(cd "$(dirname "$0")/.." && pwd)"
target="$base/target"
aars="$target/aars"
mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/aapt" "$target/assets"
unpack() { # aar dest-classes
  local name dir
  name="$(basename "$1" .aar)"; dir="$aars/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && (cd "$dir" && unzip -qo "$1")
    for f in "$dir"/res/values*/*.xml; do
      [ -f "$f" ] && sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' "$f"
    done
  fi
  for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && unzip -qo "$j" -x 'META-INF/*')
  done
  echo "$dir"
}
res_args=(); pkgs=()
IFS=':' read -ra main <<< "$1"
for a in "${main[@]}"; do
  [ -f "$a" ] || continue
  dir="$(unpack "$a" "$target/classes")"
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
done
IFS=':' read -ra all <<< "$2"
for a in "${all[@]}"; do
  [ -f "$a" ] || continue
  case ":$1:" in *":$a:"*) continue;; esac
  unpack "$a" "$target/test-classes" > /dev/null
done
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"
extra="$(IFS=:; echo "${pkgs[*]}")"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" -A "$target/assets" \
  --extra-packages "$extra" -J "$target/generated-sources/aapt" -F "$target/app.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=cn.com.elnetor.app.mftg
PROPS
