#!/bin/bash
# Android pre-build for a plain Maven project (run by maven-antrun-plugin in generate-sources).
#  1. unpack each AAR copied by maven-dependency-plugin into target/aar/<artifactId>/
#  2. put every compile/runtime AAR's classes.jar (+ libs/*.jar) into target/classes,
#     every test-scope AAR's classes.jar into target/test-classes
#  3. aapt: src/main/res + every AAR's res -> target/resources.ap_ + R.java for the app
#     package and for each AAR package that ships resources (--extra-packages)
# Usage: aapt.sh <project basedir> <build directory> <java home>
set -euo pipefail
BASE="$1"; OUT="$2"; JAVA_HOME_DIR="$3"
JAR="$JAVA_HOME_DIR/bin/jar"
FRAMEWORK="${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}"
command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "missing $FRAMEWORK: apt-get install -y android-framework-res" >&2; exit 1; }

# $1 = folder of .aar files, $2 = unpack root, $3 = class output dir
unpack() {
  local src="$1" root="$2" classes="$3" f name d j
  mkdir -p "$root" "$classes"
  [ -d "$src" ] || return 0
  for f in "$src"/*.aar; do
    [ -e "$f" ] || continue
    name="$(basename "$f" .aar)"
    d="$root/$name"
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && "$JAR" xf "$f")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -f "$j" ] || continue
      (cd "$classes" && "$JAR" xf "$j")
    done
  done
  rm -rf "$classes/META-INF"
}
unpack "$OUT/aar-files"      "$OUT/aar"      "$OUT/classes"
unpack "$OUT/aar-test-files" "$OUT/aar-test" "$OUT/test-classes"

RES_ARGS=(-S "$BASE/src/main/res")
PKGS=""
for d in "$OUT"/aar/*/; do
  d="${d%/}"
  [ -d "$d" ] || continue
  # only libraries that ship resources need -S and their own R class
  if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f -print -quit)" ]; then
    RES_ARGS+=(-S "$d/res")
    pkg="$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')"
    [ -n "$pkg" ] && PKGS="${PKGS:+$PKGS:}$pkg"
  fi
done

GEN="$OUT/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  -F "$OUT/resources.ap_" \
  ${PKGS:+--extra-packages "$PKGS"}
