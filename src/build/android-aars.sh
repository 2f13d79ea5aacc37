#!/usr/bin/env bash
# Unpack the AAR dependencies that Maven resolved, put their classes where javac and
# surefire see them, and run aapt to produce R.java (app + every AAR package that
# references its own R) and the binary resource apk for Robolectric.
#
# Called by exec-maven-plugin in generate-sources; every path comes from the POM:
#   android-aars.sh LIST TARGET_DIR CLASSES_DIR TEST_CLASSES_DIR GEN_DIR APK \
#                   MANIFEST RES_DIR ASSETS_DIR FRAMEWORK_RES AAPT JAR
# LIST is the output of `dependency:list -DoutputAbsoluteArtifactFilename=true
# -DincludeTypes=aar`, in Maven's resolution order (pre-order of the dependency tree,
# POM declaration order first). aapt gives an earlier -S directory precedence for a
# resource defined twice; that order is not strictly "library before its dependencies"
# (support 28's duplicates are identical, so it does not matter there).
set -euo pipefail

LIST=$1 TARGET=$2 CLASSES=$3 TEST_CLASSES=$4 GEN=$5 APK=$6
MANIFEST=$7 RES=$8 ASSETS=$9 FRAMEWORK_RES=${10} AAPT=${11} JAR=${12}

command -v "$AAPT" >/dev/null || { echo "aapt not found ($AAPT): apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "framework-res.apk not found ($FRAMEWORK_RES): apt-get install -y android-framework-res" >&2; exit 1; }

# unzip is much faster than one JVM per archive; the JDK's jar tool is the fallback
extract() {  # extract ZIP into DIR
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi
}

AARS=$TARGET/android/aar
mkdir -p "$AARS" "$CLASSES" "$TEST_CLASSES"

res_args=() asset_args=() packages=()

# Lines look like "   group:artifact:aar[:classifier]:version:scope:/abs/path/x.aar"
while IFS= read -r line; do
  line=${line#"${line%%[![:space:]]*}"}
  case "$line" in *:aar:*:/*) ;; *) continue ;; esac
  path=/${line#*:/}
  coords=${line%%:/*}
  group=${coords%%:*}; rest=${coords#*:}; artifact=${rest%%:*}
  scope=${coords##*:}
  key=$group.$artifact
  dir=$AARS/$key

  # 1. unpack once per AAR file (re-unpack when the .aar changes)
  if [ ! -f "$dir/.unpacked" ] || [ "$path" -nt "$dir/.unpacked" ]; then
    rm -rf "$dir"; mkdir -p "$dir/classes"
    extract "$path" "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$j" ]; then extract "$j" "$dir/classes"; fi
    done
    rm -rf "$dir/classes/META-INF"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    # this AAR needs a generated R class iff its bytecode references <pkg>.R$...
    if [ -n "$pkg" ] && grep -rqaF "${pkg//.//}/R\$" "$dir/classes"; then echo "$pkg" > "$dir/.rpackage"; fi
    (cd "$dir/classes" && find . -name '*.class' -print -quit) > "$dir/.probe"   # one class, to notice a wiped dest
    touch "$dir/.unpacked"
  fi

  # 2. classes: main AARs -> target/classes, test-scope AARs -> target/test-classes
  if [ "$scope" = test ]; then dest=$TEST_CLASSES; else dest=$CLASSES; fi
  stamp=$TARGET/android/stamps/$(basename "$dest")-$key
  probe=$(cat "$dir/.probe")
  if [ ! -f "$stamp" ] || [ "$dir/.unpacked" -nt "$stamp" ] || { [ -n "$probe" ] && [ ! -f "$dest/$probe" ]; }; then
    mkdir -p "$(dirname "$stamp")"
    cp -R "$dir/classes/." "$dest/"
    touch "$stamp"
  fi

  # 3. resources of non-test AARs take part in aapt (test AARs here carry none)
  if [ "$scope" = test ]; then continue; fi
  if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then res_args+=(-S "$dir/res"); fi
  if [ -n "$(ls -A "$dir/assets" 2>/dev/null)" ]; then asset_args+=(-A "$dir/assets"); fi
  if [ -f "$dir/.rpackage" ]; then packages+=("$(cat "$dir/.rpackage")"); fi
done < "$LIST"

app_res=(); if [ -d "$RES" ]; then app_res=(-S "$RES"); fi
app_assets=(); if [ -d "$ASSETS" ]; then app_assets=(-A "$ASSETS"); fi
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

cmd=("$AAPT" package -f -m --auto-add-overlay --no-version-vectors
  -M "$MANIFEST" "${app_res[@]}" "${res_args[@]}" "${app_assets[@]}" "${asset_args[@]}"
  -I "$FRAMEWORK_RES" -J "$GEN" ${extra:+--extra-packages "$extra"} -F "$APK")

# 4. skip aapt when nothing changed (same command, no input newer than the apk), so that
#    R.java keeps its timestamp and the compiler plugin does not recompile everything
CMDFILE=$TARGET/android/aapt.cmd
if [ -f "$APK" ] && [ -d "$GEN" ] && [ -f "$CMDFILE" ] && [ "$(cat "$CMDFILE")" = "${cmd[*]}" ] \
   && [ -z "$(find "$MANIFEST" "$RES" "$ASSETS" "$FRAMEWORK_RES" -newer "$APK" 2>/dev/null | head -n1)" ]; then
  exit 0
fi
rm -rf "$GEN" "$CMDFILE"; mkdir -p "$GEN" "$(dirname "$APK")"
"${cmd[@]}"
echo "${cmd[*]}" > "$CMDFILE"
