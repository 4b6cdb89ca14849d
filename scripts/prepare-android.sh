#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): puts the AARs' classes on the classpaths and makes R for
# the app and every library with Debian's aapt, plus Robolectric's test_config.properties.
set -euo pipefail
base=$1; target=$base/target
aar=$target/aar; classes=$target/classes; testclasses=$target/test-classes
mkdir -p "$aar/x" "$aar/res" "$classes" "$testclasses"

# 1. Explode each AAR once; its jars go to the main or test output folder.
for f in "$aar"/all/*.aar; do
  name=$(basename "$f" .aar); dir=$aar/x/$name
  [ -d "$dir" ] && continue
  mkdir -p "$dir"; unzip -q -o "$f" -d "$dir"
  out=$testclasses; [ -e "$aar/main/$name.aar" ] && out=$classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -e "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
done

# 2. Library resources cleaned for Debian's aapt (Android 10), then one aapt run for all.
res_args=(-S "$base/src/main/res"); pkgs=()
for dir in "$aar"/x/*; do
  name=$(basename "$dir")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
  [ -d "$dir/res" ] || continue
  clean=$aar/res/$name
  if [ ! -d "$clean" ]; then
    cp -r "$dir/res" "$clean"
    find "$clean" -name '*.xml' -print0 | xargs -0 -r perl -0pi -e '
      s#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
      s#\s*<item name="android:(lStar|windowSplashScreen\w*)">.*?</item>##gs;
      s#\s*<attr name="android:lStar"\s*/>##g; s#\s*android:lStar="[^"]*"##g;
      s#\s*<item name="android:windowLayoutInDisplayCutoutMode">always</item>##g'
  fi
  res_args+=(-S "$clean")
done
rdir=$target/generated-sources/r; rm -rf "$rdir"; mkdir -p "$rdir" "$target/rtxt"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$rdir" --output-text-symbols "$target/rtxt" \
  --extra-packages "$extra" -F "$target/resources.ap_"
# androidx.core reads ColorStateListItem_android_lStar, whose attr Debian's framework lacks.
grep -rl 'ColorStateListItem_lStar' "$rdir" | while read -r r; do
  v=$(sed -n 's/.*int ColorStateListItem_lStar *= *\([0-9x-]*\);.*/\1/p' "$r" | head -1)
  sed -i "0,/public static final int ColorStateListItem_lStar/s//public static final int ColorStateListItem_android_lStar=$v;\n        &/" "$r"
done

# 3. Robolectric reads the manifest and resources from here.
mkdir -p "$testclasses/com/android/tools"
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.belvito.rcpricecheck
PROPS
