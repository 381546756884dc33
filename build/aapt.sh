#!/bin/bash
# Links src/main/res and the AARs' resources with Debian's aapt, writes R for every
# package the code imports, and puts each AAR's classes into target/classes.
set -e
target="$1"; base="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$target/classes" "$target/generated-sources/r"
res=(); pkgs="com.weldario.mark:com.weldario.mark.common:com.weldario.mark.model:com.weldario.mark.service:com.weldario.mark.yinjieditor:com.weldario.mark.yinjiimageeditorlibrary:com.weldario.webeditor:com.weldario.app.note:com.weldario.app.unit:com.jalmelio.orex"
for f in "$target"/aar-files/*.aar; do
  aar="$target/aars/$(basename "$f" .aar)"
  [ "$aar/AndroidManifest.xml" -nt "$f" ] || { rm -rf "$aar"; mkdir -p "$aar"; unzip -qo "$f" classes.jar 'res/*' AndroidManifest.xml -d "$aar" 2>/dev/null || true; touch "$aar/AndroidManifest.xml"; }
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$target/classes" -x "META-INF/*" 2>/dev/null || true
  if [ -d "$aar/res" ]; then
    res+=(-S "$aar/res")
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
  fi
done
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$pkgs" -F "$target/resources.ap_"
