#!/usr/bin/env bash
# Android resources without Gradle: Debian's aapt compiles src/main/res with every AAR's res/ into the
# resource package Robolectric reads, and writes R.java for the app, for each package whose R the code
# names and for each AAR's package. The AARs' classes.jar go into target/classes, and into target/aar-classes
# for Kotlin (see the pom).
set -e
target=$(realpath "${1:-target}")
app=com.drarivex.id.android.user
# packages besides the app's whose R the code names
code_packages="
com.jalrilio.openbleam
com.jalrilio.openbleam.features.auth
com.jalrilio.openbleam.features.about
com.jalrilio.openbleam.features.settings
com.jalrilio.openbleam.features.tutorial
com.jalrilio.openbleam.features.scanner
com.jalrilio.openbleam.forest
in.galaxyofandroid.spinerdialog
com.jalrilio.openbleam.features.core
com.jalrilio.openbleam.services.common
com.jalrilio.openbleam.willow
com.jalrilio.openbleam.features.thing
com.jalrilio.openbleam.features.vision
com.jalrilio.openbleam.features.sniper
com.jalrilio.openbleam.services.location
com.jalrilio.openbleam
com.jalrilio.openbleam.features.document
com.jalrilio.openbleam.features.list_of
com.jalrilio.openbleam.features.offline
com.jalrilio.openbleam.features.scan_historic
com.jalrilio.openbleam.features.dory
com.jalrilio.openbleam.services.store
com.jalrilio.openbleam.forest
com.jalrilio.openbleam.forest.components
com.jalrilio.openbleam.features.servicebook
"
res=(-S src/main/res)
packages=()
for file in "$target"/aars/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"

  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" && unzip -qo "$jar" -d "$target/aar-classes"
  done
done
extra=$(printf '%s\n' $code_packages "${packages[@]}" | grep -v "^$app$" | sort -u | paste -sd: -)
mkdir -p "$target/generated-sources/r" "$target/classes/com/android/tools"
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  ${extra:+--extra-packages "$extra"} \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"
top=$(pwd)
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_resources=$top/src/main/res
android_merged_assets=$top/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=$app
PROPS
