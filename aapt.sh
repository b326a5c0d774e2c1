#!/usr/bin/env bash
# Links the app's resources with those of its AARs: R classes for each package, and the resource table Robolectric loads.
set -euo pipefail
# Kotlin finds the AARs' top-level functions (the ktx extensions) through their META-INF/*.kotlin_module files, so those are kept.
cd "$(dirname "$0")"
out=target; rm -rf $out/generated-sources/kapt $out/kaptStubs $out/aar-classes; mkdir -p $out/generated-sources/r $out/aar-classes $out/classes
res=(-S src/main/res); pkgs=()
for f in $out/aar/*.aar; do
  d=${f%.aar}; rm -rf "$d"; unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -d $out/aar-classes -x 'META-INF/*'; unzip -qo "$j" 'META-INF/*.kotlin_module' -d $out/aar-classes 2>/dev/null || true; }; done
  # aapt reads the older resource syntax: ids as items, forward ids with +, no format on the platform's own attributes
  [ -d "$d/res" ] && find "$d/res" -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g; s#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
done
jar cf $out/aar-classes.jar -C $out/aar-classes . && cp -r $out/aar-classes/. $out/classes/
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $out/generated-sources/r -F $out/resources.ap_ \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" > /dev/null
