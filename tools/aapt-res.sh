#!/usr/bin/env bash
# Compile app res + all unpacked AAR res into one resource table (aapt1),
# generate R.java for the app package and every library package (same ids),
# and produce the resource apk Robolectric loads in binary-resources mode.
# usage: aapt-res.sh <basedir> <unpacked-aar-dir> <R-java-out-dir> <out.ap_> <framework-res.apk>
set -euo pipefail
BASE=$1; AARS=$2; RDIR=$3; APK=$4; FW=$5

# explode every <name>.aar copied by maven-dependency-plugin into <name>/
for a in "$AARS"/*.aar; do
  d=${a%.aar}
  if [ ! -d "$d" ] || [ "$a" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"; (cd "$d" && jar xf "$a")   # jar ships with the JDK
    # aapt2-only shorthand <id name="x"/>  ->  aapt1 form <item type="id" name="x"/>
    if [ -d "$d/res" ]; then
      find "$d/res" -path '*/values*' -name '*.xml' -exec \
        sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    fi
  fi
done

res_args=(-S "$BASE/src/main/res")   # app res first = highest priority
pkgs=()
for a in "$AARS"/*.aar; do   # only dirs that belong to a currently copied .aar
  d=${a%.aar}
  case "$d" in */material-*) continue ;; esac   # its classes only: see pom.xml
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    res_args+=(-S "$d/res")
  fi
  # library needs an R class if it declares/uses resources (non-empty R.txt)
  if [ -s "$d/R.txt" ] && [ -f "$d/AndroidManifest.xml" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done

rm -rf "$RDIR"; mkdir -p "$RDIR" "$(dirname "$APK")"
extra=$(IFS=:; echo "${pkgs[*]}")

set -x
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" \
  "${res_args[@]}" \
  ${extra:+--extra-packages "$extra"} \
  -J "$RDIR" \
  -F "$APK"
