#!/bin/bash
# Run by Maven from target/: unpacks the AARs that copy-dependencies put in aars/, puts their classes in
# classes/, compiles their resources and the app's with aapt2, links R and resources.ap_, and tells
# Robolectric where those are.  Usage: build-resources.sh <project dir> <framework-res.apk>
set -e
base=$1
mkdir -p aar res generated-sources/r classes test-classes/com/android/tools
links=() packages=()
for a in aars/*.aar; do
    n=$(basename "$a" .aar)
    rm -rf "aar/$n" && unzip -qo "$a" -d "aar/$n"
    [ -f "aar/$n/classes.jar" ] && unzip -qo "aar/$n/classes.jar" -d classes -x 'META-INF/*'
    if [ -d "aar/$n/res" ]; then
        aapt2 compile --dir "aar/$n/res" -o "res/$n.zip"
        links+=(-R "res/$n.zip")
    fi
    if [ -s "aar/$n/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "aar/$n/AndroidManifest.xml")")
    fi
done
aapt2 compile --dir "$base/src/main/res" -o res/app.zip
aapt2 link -o resources.ap_ -I "$2" --manifest "$base/src/main/AndroidManifest.xml" \
    --java generated-sources/r --auto-add-overlay \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" "${links[@]}" -R res/app.zip
cat > test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$PWD/resources.ap_
android_custom_package=com.app.pro_partner_vpn
EOF
