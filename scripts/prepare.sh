#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
#  1. unpacks each AAR that copy-dependencies put in target/aar, puts its classes on the class path
#     (target/classes) and rewrites its res/ into what Debian's aapt (API 29) can read;
#  2. links src/main/res with the libraries' res into R classes and target/resources.ap_;
#  3. compiles the native stand-in stubs/mygoapp into target/native/libmygoapp.so.
set -euo pipefail
target=$1
java_home=$2
aars=$target/aar
work=$target/aar-unpacked
classes=$target/classes
rdir=$target/generated-sources/r
mkdir -p "$work" "$classes" "$rdir" "$target/native"

packages=()
resdirs=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$work/$name
  if [ ! -f "$dir/.done" ]; then
    rm -rf "$dir"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/*'; fi
    for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'; done
    if [ -d "$dir/res" ]; then
      find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
      # Inline <macro> values, then drop the macros.
      macros=$(find "$dir/res" -name '*.xml' -exec grep -ho '<macro name="[^"]*">[^<]*</macro>' {} + || true)
      while IFS= read -r line; do
        [ -z "$line" ] && continue
        m=$(sed -E 's/<macro name="([^"]*)">.*/\1/' <<<"$line")
        v=$(sed -E 's/<macro name="[^"]*">([^<]*)<\/macro>/\1/' <<<"$line")
        find "$dir/res" -name '*.xml' -exec perl -pi -e "s|\@macro/\Q$m\E\b|$v|g" {} +
      done <<<"$macros"
      find "$dir/res" -name '*.xml' -exec perl -0pi -e '
        s|<macro name="[^"]*">[^<]*</macro>||g;
        s|<id name="([^"]*)"\s*/>|<item type="id" name="$1"/>|g;
        s|(<attr\b[^>]*?)\s+format="[^"]*"([^>]*name="android:[^"]*")|$1$2|g;
        s|(<attr\b[^>]*name="android:[^"]*"[^>]*?)\s+format="[^"]*"|$1|g;
        s|<dimen name="([^"]*)">([0-9.]+%)</dimen>|<item name="$1" type="dimen" format="fraction">$2</item>|g;
        s|<attr name="android:lStar"\s*/>||g;
      ' {} +
      find "$dir/res" \( -path '*/layout*' -o -path '*/xml*' \) -name '*.xml' -exec perl -pi -e 's|"\@id/|"\@+id/|g' {} +
    fi
    touch "$dir/.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${resdirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" -F "$target/resources.ap_" --extra-packages "$extra"
# androidx.core reads ColorStateListItem_android_lStar, which API 29's framework lacks.
find "$rdir" -name R.java -exec perl -pi -e 's|^(\s*public static )(final )?int ColorStateListItem_lStar\s*=\s*(\d+);|$&\n$1int ColorStateListItem_android_lStar = $3;|' {} +

gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" \
  -o "$target/native/libmygoapp.so" stubs/mygoapp/mygoapp.c
