#!/usr/bin/env bash
# Run by Maven (generate-sources) with the target folder. The support library comes as AARs that
# Maven copied to target/aar: their classes are unpacked into target/classes (those of the test
# libraries, the AARs in target/aar/test alone, into target/test-classes), and aapt builds R for
# the app and for every library package from src/main/res and the AARs' res/, plus the resource
# package that Robolectric loads through com/android/tools/test_config.properties.
# It also makes the web-service stand-in's key and the trust store that holds its certificate.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes" "$gen"
for aar in "$target"/aar/test/*.aar; do
    [ -f "$target/aar/${aar##*/}" ] && continue
    unzip -qq -o -j "$aar" classes.jar -d "$target/aar/test/${aar##*/}.d"
    unzip -qq -o "$target/aar/test/${aar##*/}.d/classes.jar" -d "$target/test-classes" -x 'META-INF/*' >/dev/null 2>&1 || [ $? = 11 ]
done
res=()
pkgs=()
for aar in "$target"/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -qq -o "$jar" -d "$target/classes" -x 'META-INF/*' >/dev/null 2>&1 || [ $? = 11 ]
        fi
    done
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -J "$gen" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/app.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/app.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.ixvavan.amionsiteconnect
PROPS

keys=$target/stubs
if [ ! -f "$keys/truststore.p12" ]; then
    mkdir -p "$keys"
    keytool -genkeypair -keystore "$keys/server.p12" -storetype PKCS12 -storepass changeit \
        -alias web -keyalg RSA -keysize 2048 -validity 3650 -dname CN=primary-host.example \
        -ext SAN=dns:primary-host.example,dns:staging-host.example
    keytool -exportcert -keystore "$keys/server.p12" -storepass changeit -alias web -file "$keys/web.cer"
    keytool -importcert -noprompt -keystore "$keys/truststore.p12" -storetype PKCS12 \
        -storepass changeit -alias web -file "$keys/web.cer"
fi
