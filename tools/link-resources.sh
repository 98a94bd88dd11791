#!/bin/sh
# Does for Maven what it does not do for AARs: puts the classes of the support library's AARs
# (copied to target/aars by maven-dependency-plugin) on the class path, and links the app's
# resources with theirs through Debian's aapt into R.java and the resources file Robolectric reads.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
res="-S src/main/res"
packages=""
for aar in $T/aars/main/*.aar $T/aars/test/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    case "$aar" in */test/*) classes=$T/test-classes ;; *) classes=$T/classes ;; esac
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d "$classes"
    fi
    if [ "$classes" = "$T/classes" ] && [ -d "$dir/res" ]; then
        res="$res -S $dir/res"
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        case ":$packages:" in *":$package:"*) ;; *) packages="$packages:$package" ;; esac
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk $res -A src/main/assets \
    --extra-packages "${packages#:}" -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=zendaza.miamor.images
PROPERTIES
