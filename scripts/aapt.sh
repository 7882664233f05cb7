#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aars and
# target/test-aars, puts their classes on the class path, and runs Debian's aapt v1 once to make the R
# classes of the app and of every library package, and the resources apk that Robolectric reads.
# Usage: aapt.sh <project dir> <android-all jar>
set -euo pipefail
base=$1
android_all=$2
t=$base/target
work=$t/android
fw=/usr/share/android-framework-res/framework-res.apk
rm -rf "$work" "$t/generated-sources/aapt"
mkdir -p "$work/aar" "$work/ids/values" "$work/ext/res/values" "$t/classes" "$t/test-classes" "$t/generated-sources/aapt"

unzip_to() { # <archive> <dir>: unzip is much faster than starting a JVM for each jar
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

unpack_classes() { # <aar dir> <class dir>
  local jar
  for jar in "$1/classes.jar" "$1"/libs/*.jar; do
    [[ -f $jar ]] && unzip_to "$jar" "$2"
  done
  return 0
}

res_args=(-S "$base/src/main/res")
packages=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d=$work/aar/$name
  mkdir -p "$d" && unzip_to "$aar" "$d"
  unpack_classes "$d" "$t/classes"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  has_res=0
  if [[ -d $d/res ]] && [[ -n $(ls -A "$d/res") ]]; then has_res=1; fi
  if [[ -s $d/R.txt || $has_res == 1 ]]; then packages+=("$pkg"); fi
  # The support library's resources repeat androidx's under other formats: its R classes come from androidx's.
  case $pkg in android.support.*|android.arch.*) continue ;; esac
  if [[ $has_res == 1 ]]; then
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr[[:space:]]+format="[^"]*"[[:space:]]+(name="android:[^"]*")#<attr \1#g' {} +
    res_args+=(-S "$d/res")
  fi
done
for aar in "$t"/test-aars/*.aar; do
  [[ -f $aar ]] || continue
  d=$work/aar/test-$(basename "$aar" .aar)
  mkdir -p "$d" && unzip_to "$aar" "$d"
  unpack_classes "$d" "$t/test-classes"
done

# aapt v1 rejects an @id/x used before its @+id/x: declare every such name up front (lowest priority).
{
  echo '<resources>'
  grep -rhoE '@id/[A-Za-z0-9_.]+' "$base/src/main/res" "$work/aar"/*/res 2>/dev/null | sed 's#@id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} >"$work/ids/values/ids.xml"
res_args+=(-S "$work/ids")

# Debian's framework-res is API 29: a small extension apk declares the newer framework attrs at their real ids.
aapt dump resources "$fw" | sed -n 's/.*spec resource 0x[0-9a-f]* android:[^/]*attr[^/]*\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u >"$work/fw-attrs"
{
  echo '<resources>'
  javap -classpath "$android_all" -constants 'android.R$attr' |
    sed -n 's/.*public static final int \([A-Za-z0-9_]*\) = \([0-9]*\);.*/\1 \2/p' |
    while read -r attr id; do
      grep -qx "$attr" "$work/fw-attrs" && continue
      printf '  <attr name="%s"/>\n  <public type="attr" name="%s" id="0x%08x"/>\n' "$attr" "$attr" "$id"
    done
  echo '</resources>'
} >"$work/ext/res/values/attrs.xml"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' >"$work/ext/AndroidManifest.xml"
aapt package -f -x -M "$work/ext/AndroidManifest.xml" -S "$work/ext/res" -I "$fw" -F "$work/framework-ext.apk" \
  2> >(grep -v -e 'beyond type entryCount' -e 'entry count inconsistent' >&2)

assets=()
[[ -d $base/src/main/assets ]] && assets=(-A "$base/src/main/assets")
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -I "$fw" -I "$work/framework-ext.apk" "${res_args[@]}" "${assets[@]}" \
  -J "$t/generated-sources/aapt" --extra-packages "$extra" -F "$work/resources.ap_" \
  2> >(grep -v -e 'beyond type entryCount' -e 'entry count inconsistent' >&2)
