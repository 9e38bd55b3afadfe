#!/usr/bin/env bash
# Android resource step for a Maven build (no AGP, no SDK).
#   $1 = project basedir, $2 = build dir (target), $3 = framework-res.apk (Debian android-framework-res, API 29)
#   $4 = left-out list (first-commit files not yet in the build; empty = compile the whole tree)
# In:  target/aar/*.aar       (copied by maven-dependency-plugin, compile+runtime scope)
#      target/aar-test/*.aar  (test-only AARs, e.g. androidx.test:monitor pulled by Robolectric)
# Out: target/aar/<name>/...              unpacked AARs
#      target/classes, target/test-classes  classes.jar (+ libs/*.jar) of every AAR, unpacked
#      target/generated-sources/r          R.java for the app package and every AAR package (same ids)
#      target/app-resources.ap_          binary resources apk for Robolectric (android_resource_apk)
#      target/src                          src/main/java less the left-out list, plus stubs/app (the compiled sources)
set -euo pipefail
BASE=$1; T=$2; FW=${3:-/usr/share/android-framework-res/framework-res.apk}; LEFT=${4:-}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }

# sources: src/main/java less the files on the left-out list
rm -rf "$T/src"; mkdir -p "$T/src"
cp -r "$BASE/src/main/java/." "$T/src/"
# stand-ins that the app's own code names (stubs/app) are compiled with it
[ -d "$BASE/stubs/app" ] && cp -r "$BASE/stubs/app/." "$T/src/"
if [ -n "$LEFT" ]; then
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$LEFT" | { grep -v '^$' || true; } | sed "s#^src/main/java/#$T/src/#" | xargs -r rm -f
fi

# unzip if present (fast), else the JDK's jar tool
if command -v unzip >/dev/null; then x() { unzip -qo "$1"; }; else x() { jar xf "$1"; }; fi

unpack() { # $1 = dir with *.aar, $2 = class output dir
  local d=$1 out=$2 a n
  mkdir -p "$out"
  for a in "$d"/*.aar; do
    [ -e "$a" ] || continue
    n=$(basename "$a" .aar)
    rm -rf "$d/$n"; mkdir -p "$d/$n"
    (cd "$d/$n" && x "$a")
    # res dirs qualified for API > 29 (e.g. material's values-v31 dynamic colours) cannot link
    # against the API-29 framework-res.apk: drop them (base resources are used instead)
    [ -d "$d/$n/res" ] && find "$d/$n/res" -mindepth 1 -maxdepth 1 -type d -regextype posix-extended \
      -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
    # aapt (v1) quirks in AAR values written for aapt2:
    #  - <id name="x"/> shorthand is aapt2-only          -> <item type="id" name="x"/>
    #  - format="..." on a framework attr (android:x)    -> "already defined" error: drop the format
    #  - <dimen>30%</dimen> ("Fraction types not allowed") -> <item type="dimen" format="fraction">
    if [ -d "$d/$n/res" ]; then
      find "$d/$n/res" -path '*/values*/*.xml' -exec sed -i \
        -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr[^>]*name="android:/s/ format="[^"]*"//' \
        -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    fi
    for j in "$d/$n/classes.jar" "$d/$n"/libs/*.jar; do
      [ -f "$j" ] || continue
      (cd "$out" && x "$j")
    done
  done
  rm -rf "$out/META-INF/MANIFEST.MF"
}
unpack "$T/aar" "$T/classes"
unpack "$T/aar-test" "$T/test-classes"

# resource dirs: app first (wins), then libraries; --auto-add-overlay merges them
RES=(-S "$BASE/src/main/res")
for d in "$T"/aar/*/; do [ -d "$d/res" ] && RES+=(-S "${d%/}/res"); done

# aapt (v1) rejects forward refs @id/x to an id only created later by @+id/x in a library layout:
# declare every @+id used in any layout/xml as <item type="id"> in one extra overlay dir.
IDS=$T/aapt-ids/values; mkdir -p "$IDS"
{ echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_.]+' "$BASE/src/main/res" "$T"/aar/*/res 2>/dev/null | sed 's#@+id/##' | sort -u |
    sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$IDS/ids.xml"
RES+=(-S "$T/aapt-ids")

ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

GEN=$T/generated-sources/r SYM=$T/aapt-symbols
rm -rf "$GEN" "$SYM"; mkdir -p "$GEN" "$SYM"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -I "$FW" "${RES[@]}" "${ASSETS[@]}" \
  -J "$GEN" --output-text-symbols "$SYM" \
  -F "$T/app-resources.ap_"

# R class per library package, like AGP: only the symbols in the AAR's R.txt, with the final ids
# of the merged table ($SYM/R.txt). (aapt --extra-packages would copy the whole table into every
# package: ~2M lines of Java and +18 s of javac for this sample.)
declare -A LIBR
for m in "$T"/aar/*/AndroidManifest.xml; do
  d=$(dirname "$m"); [ -s "$d/R.txt" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -1)
  LIBR[$pkg]+=" $d/R.txt"
done
for pkg in "${!LIBR[@]}"; do
  out=$GEN/${pkg//.//}/R.java; mkdir -p "$(dirname "$out")"
  # shellcheck disable=SC2086
  awk -v pkg="$pkg" '
    NR == FNR { k = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; kind[k] = $1; next }
    { k = $2 " " $3; if (seen[k]++ || !(k in val)) next
      if (!($2 in types)) { types[$2] = 1; order[++n] = $2 }
      body[$2] = body[$2] "    public static final " kind[k] " " $3 " = " val[k] ";\n" }
    END { print "/* generated by build-res.sh from R.txt */\npackage " pkg ";\n\npublic final class R {"
          for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}" }' "$SYM/R.txt" ${LIBR[$pkg]} > "$out"
done

# the second R package that a few files import: the same table under its own name
mkdir -p "$GEN/com/solvolio/sharedresourcedisplay"
sed 's/^package com\.solvolio\.commonlogos;/package com.solvolio.sharedresourcedisplay;/' \
  "$GEN/com/solvolio/commonlogos/R.java" > "$GEN/com/solvolio/sharedresourcedisplay/R.java"
