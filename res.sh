#!/usr/bin/env bash
# Resource step, run by Maven (generate-sources): unpacks the AARs (classes into target/classes, res for aapt),
# applies the fix-ups old aapt needs, and runs Debian's aapt over src/main/res with every AAR's res. It makes
# R.java for the app, the library and each AAR package (same ids) and target/resources.apk for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
T=target; A=$T/aar
rm -rf "$A" "$T/generated-sources/r"; mkdir -p "$A" "$T/classes" "$T/generated-sources/r"
res=(); pkgs=kr.ixtevio.lib.zoneplayer
for f in "$T"/aars/*.aar; do
  d=$A/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null || true; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
  find "$d/res" -name '*.xml' -exec perl -0pi -e '
    s/<id name="([^"]+)"\s*\/>/<item name="$1" type="id"\/>/g;
    s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
    s/<attr format="[^"]*" (name="android:[^"]+")/<attr $1/g; s/(<attr name="android:[^"]+")\s+format="[^"]*"/$1/g;
    s/"\@id\//"\@+id\//g if $ARGV =~ m{/layout[^/]*/};' {} +
  res+=(-S "$d/res")
done
grep -q "$PWD/$T/classes" "$T/cp.txt" 2>/dev/null || printf ':%s' "$PWD/$T/classes" >> "$T/cp.txt"
printf '%s\n' "${res[@]}" | grep -v '^-S$' > "$T/aar-res.txt"
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.apk"
