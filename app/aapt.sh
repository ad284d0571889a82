#!/bin/sh
# Takes each Android library (AAR) apart in target/aar and makes R and resources.ap_ with
# Debian's aapt from the app's resources and the libraries' ones.
# Usage: aapt.sh TARGET_DIR SRC_MAIN_DIR R_DIR
set -e
target=$1; main=$2; rdir=$3
cd "$target/aar"
packages=com.teldaro:com.moengage.inapp
libres=""
for aar in *.aar; do
  name=${aar%.aar}
  rm -rf "$name" && mkdir -p "$name"
  unzip -qo "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$name" 2>/dev/null || true
  if [ -d "$name/res" ]; then
    libres="$libres -S $target/aar/$name/res"
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$name/AndroidManifest.xml" | head -n 1)"
  fi
done
# aapt reads the older resource syntax: <id> tags become <item type="id">, and the attribute
# android:lStar, which its framework (API 29) lacks, is dropped.
find . -path '*/res/values*' -name '*.xml' | xargs sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e '/<attr name="android:lStar"[[:space:]]*\/>/d' -e 's/ android:lStar="[^"]*"//g'
find . -path '*/res/color*' -name '*.xml' | xargs -r sed -i -E 's/ android:lStar="[^"]*"//g'
mkdir -p "$rdir"
aapt package -f -m -J "$rdir" -M "$main/AndroidManifest.xml" -S "$main/res" $libres --auto-add-overlay \
  --extra-packages "$packages" -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
