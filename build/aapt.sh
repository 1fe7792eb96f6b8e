#!/bin/bash
# usage: aapt.sh AARS_DIR APP_RES MANIFEST ANDROID_JAR OUT_DIR [ASSETS_DIR]
# Compiles and links the app's and every AAR's resources with aapt2: R.java per package, resources.ap_ (with assets)
# and the test_config.properties through which Robolectric finds them.
set -euo pipefail
AARS=$1; APPRES=$2; MANIFEST=$3; ANDROID_JAR=$4; OUT=$5; ASSETS=${6:-}
rm -rf "$OUT/compiled" "$OUT/r" "$OUT/resources.ap_"; mkdir -p "$OUT/compiled" "$OUT/r" "$OUT/test-config/com/android/tools"
R_ARGS=(); PKGS=()
for d in "$AARS"/*/; do
  n=$(basename "$d")
  [ -f "$d/AndroidManifest.xml" ] || continue
  p=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    aapt2 compile --dir "$d/res" -o "$OUT/compiled/$n.zip"
    R_ARGS+=(-R "$OUT/compiled/$n.zip")
    PKGS+=("$p")
  fi
done
aapt2 compile --dir "$APPRES" -o "$OUT/compiled/app.zip"
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
ASSET_ARGS=(); [ -n "$ASSETS" ] && [ -d "$ASSETS" ] && ASSET_ARGS=(-A "$ASSETS")
aapt2 link -o "$OUT/resources.ap_" -I "$ANDROID_JAR" --manifest "$MANIFEST" --java "$OUT/r" \
  --auto-add-overlay --extra-packages "$EXTRA" "${ASSET_ARGS[@]}" "${R_ARGS[@]}" "$OUT/compiled/app.zip" 2>&1 \
  | grep -vE 'Unknown chunk type|without required default value' || true
test -f "$OUT/resources.ap_"
APP_PKG=$(grep -oE 'package="[^"]+"' "$MANIFEST" | head -1 | cut -d'"' -f2)
cat > "$OUT/test-config/com/android/tools/test_config.properties" <<P
android_merged_manifest=$(readlink -f "$MANIFEST")
android_resource_apk=$(readlink -f "$OUT/resources.ap_")
android_custom_package=$APP_PKG
P
echo "aapt.sh: linked $(( ${#R_ARGS[@]} / 2 )) AAR res sets; R for $(find "$OUT/r" -name R.java | wc -l) packages"
