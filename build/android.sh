#!/usr/bin/env bash
# Unpacks the AAR libraries, gathers their classes, readies their res/ for aapt v1 and runs aapt
# over the app's and the libraries' resources: R.java for each package and the resources apk.
# Usage: build/android.sh BUILD_DIR FRAMEWORK_RES_APK
set -euo pipefail
B=$1
FW=$2
cd "$(dirname "$0")/.."
rm -rf "$B/aar" "$B/aar-classes" "$B/generated-sources/r"
mkdir -p "$B/aar" "$B/aar-classes" "$B/generated-sources/r"
jars=()
res=()
pkgs=()
for f in "$B"/aar-files/*.aar; do
  d="$B/aar/$(basename "$f" .aar)"
  unzip -qq -o "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    jars+=("$j")
    unzip -qq -o "$j" -d "$B/aar-classes"
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt v1 reads neither <id> tags, format= on android: attrs, nor "@id/" before the id is made.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/\(<attr name="android:[^"]*"\) format="[^"]*"/\1/g' \
      -e 's/<attr format="[^"]*" \(name="android:[^"]*"\)/<attr \1/g' {} +
    find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
    res+=(-S "$d/res")
    pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    # androidx.cardview's R is checked in; its ids are pinned in res/values/public.xml.
    [ "$pkg" = androidx.cardview ] || pkgs+=("$pkg")
  fi
done
rm -rf "$B/aar-classes/META-INF"
(IFS=:; echo "${jars[*]}") > "$B/aar-classpath.txt"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" -S src/main/res "${res[@]}" \
  -A src/main/assets --extra-packages "$extra" -J "$B/generated-sources/r" -F "$B/resources.ap_"
