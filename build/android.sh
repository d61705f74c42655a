#!/usr/bin/env bash
# Android part of the Maven build: puts the classes of the AARs on the class path, links the app's
# and the libraries' resources with Debian's aapt into R.java (for every package, same ids) and the
# resource apk that Robolectric reads.
# Usage: android.sh <target dir> <framework-res.apk> <android-all jar>
set -euo pipefail
target=$1 framework=$2 android_all=$3
root=$(cd "$(dirname "$0")/.." && pwd)
aars="$target/aars" classes="$target/classes" rdir="$target/generated-sources/r"
mkdir -p "$aars" "$classes" "$rdir"

res_dirs=() packages=(ui)
for aar in $(tr ':' ' ' < "$target/aars.txt"); do
  name=$(basename "$aar" .aar) dir="$aars/$name"
  if [ ! -e "$dir/.done" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ]; then
      # aapt1 cannot read some newer syntax, nor folders for API levels above framework-res (29).
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\).*' -exec rm -rf {} +
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
      find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#="@id/#="@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done

# Framework attributes newer than framework-res (API 29), with their real ids from android-all.
sup="$target/framework-supplement"
if [ ! -e "$sup.apk" ]; then
  mkdir -p "$sup/res/values"
  aapt dump resources "$framework" | sed -n 's/.* android:attr\/\([A-Za-z_]*\):.*/\1/p' | sort -u > "$sup/have.txt"
  javap -constants -cp "$android_all" 'android.R$attr' \
    | sed -n 's/.* int \([A-Za-z_]*\) = \(-\?[0-9]*\);/\1 \2/p' > "$sup/ids.txt"
  grep -rhoE 'android:[A-Za-z_]+' "$root/src/main/res" "$aars"/*/res 2>/dev/null | cut -d: -f2 | sort -u > "$sup/used.txt"
  {
    echo '<resources>'
    while read -r attr id; do
      if grep -qx "$attr" "$sup/used.txt" && ! grep -qx "$attr" "$sup/have.txt"; then
        printf '<attr name="%s" format="reference|color|dimension|boolean|integer|float|string|enum|flags"/>\n' "$attr"
        printf '<public type="attr" name="%s" id="0x%08x"/>\n' "$attr" "$id"
      fi
    done < "$sup/ids.txt"
    echo '</resources>'
  } > "$sup/res/values/public.xml"
  echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$sup/AndroidManifest.xml"
  aapt package -f -x -M "$sup/AndroidManifest.xml" -S "$sup/res" -I "$framework" -F "$sup.apk"
fi

aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_dirs[@]}" \
  -I "$framework" -I "$sup.apk" -J "$rdir" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -F "$target/resources.ap_" 2>&1 | grep -v 'is beyond type entryCount\|entry count inconsistent' || true
[ -e "$rdir/com/lorderex/signalsplatform/R.java" ] || { echo "aapt failed" >&2; exit 1; }

mkdir -p "$classes/com/android/tools"
cat > "$classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.lorderex.signalsplatform
EOF
