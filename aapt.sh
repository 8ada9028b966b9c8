#!/bin/sh
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied the AARs
# to target/aars (main) and target/test-aars (test only). It unpacks each AAR, puts its classes
# into target/classes (target/test-classes), patches its resources so that Debian's aapt v1
# accepts them, and runs aapt: target/res.ap_ for Robolectric and target/gen/**/R.java.
set -e
T=target
S=''
P=''
for aar in $T/aars/*.aar $T/test-aars/*.aar; do
  [ -f "$aar" ] || continue
  d=$T/aar/$(basename "$aar" .aar)
  rm -rf "$d" && mkdir -p "$d" && unzip -q "$aar" -d "$d"
  case $aar in $T/test-aars/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out"
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  # aapt v1 fixes: <id name=".."/> item form, no format= on android: attrs, @+id in layouts
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
    -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
  find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
  S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
mkdir -p $T/gen src/main/res
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/gen -F $T/res.ap_ \
  --extra-packages "${P#:}"
