#!/bin/bash
# Build step (run by Maven in generate-sources): unpacks the aar libraries, puts their classes
# on the classpath (target/classes), compiles the app's and the libraries' resources with
# Debian's aapt into R.java files and target/resources.ap_, then moves the attr type to id 0x04
# so that the committed androidx/cardview/R.java ids hold (see build/SwapTypeIds.java).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r
RES_ARGS=(-S src/main/res)
EXTRA=""
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
  done
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)
  if [ -f "$d/classes.jar" ] && [ "$pkg" != androidx.cardview ] \
      && unzip -p "$d/classes.jar" | grep -a "${pkg//.//}/R\\$" >/dev/null; then
    EXTRA="$EXTRA:$pkg"
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt 10 rejects some aapt2-only syntax of these libraries: rewrite it in the unpacked copy.
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    find "$d/res" -path '*/values*/*.xml' -exec perl -pi -e 's#<attr format="[^"]*"\s+(name="android:)#<attr $1#g; s#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g' {} +
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES_ARGS+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${RES_ARGS[@]}" -I "$FRAMEWORK" \
  -J $T/generated-sources/r --extra-packages "${EXTRA#:}" -F $T/resources.ap_
java build/SwapTypeIds.java $T/resources.ap_ $T/generated-sources/r
